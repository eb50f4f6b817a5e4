/*
 * Pager adapter over a caller-supplied list of fragments, held by reference, so getCount and
 * getItem follow that list. setPrimaryItem records the fragment the pager currently shows, so
 * getCurrentFragment returns null until the pager has set a primary item.
 */
package com.calnelor.fashionstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private Fragment currentFragment;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    /**
     * 当前显示的页面
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
