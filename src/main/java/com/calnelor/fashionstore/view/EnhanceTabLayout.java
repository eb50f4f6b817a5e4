package com.calnelor.fashionstore.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a TabLayout whose titles are added one by one with addTab. setupWithViewPager only makes a
 * tab tap switch the pager's page, so the added titles stay; callers keep the tabs in step with
 * the pager through TabLayout.TabLayoutOnPageChangeListener on getTabLayout().
 */
public class EnhanceTabLayout extends FrameLayout {
    private TabLayout tabLayout;

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = new TabLayout(context);
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addTab(String title) {
        tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    public void setupWithViewPager(ViewPager viewPager) {
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
