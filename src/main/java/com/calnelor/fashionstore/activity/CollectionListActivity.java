/*
 * Hosts the user's saved items as two swipeable pages, products first and content second, under an
 * EnhanceTabLayout. initView builds the fragments and hands them to MyFragmentPagerAdapter with
 * the support fragment manager. It then ties the tab strip and the pager together so that tapping
 * a tab and swiping a page stay in step.
 */
package com.calnelor.fashionstore.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.MyFragmentPagerAdapter;
import com.calnelor.fashionstore.fragment.CollectArticleListFragment;
import com.calnelor.fashionstore.fragment.CollectProductListFragment;
import com.calnelor.fashionstore.view.EnhanceTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionListActivity extends SwipeBackActivity implements View.OnClickListener {
    private EnhanceTabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> mFragmentList = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections_layout);
        setPageTitle("收藏");
        initView();

    }

    private void initView() {
        mTabLayout = (EnhanceTabLayout) findViewById(R.id.enhance_tab_layout);
        mViewPager = findViewById(R.id.library_vp_view);
        // The order of these fragments must match the addTab calls below. The adapter serves pages
        // by list index, so tab 0 must show page 0 and tab 1 must show page 1.
        mFragmentList.add(new CollectProductListFragment());
        mFragmentList.add(new CollectArticleListFragment());
        mTabLayout.addTab("商品");
        mTabLayout.addTab("内容");
        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Wrapping the inner TabLayout lets a swipe move the tab selection and indicator as the
        // page changes. The setupWithViewPager call carries a tab tap back to the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout.getTabLayout()));
        mTabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    public void onClick(View v) {

    }


}
