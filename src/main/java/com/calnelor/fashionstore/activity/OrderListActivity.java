/*
 * Shows the user's orders as five swipeable pages with matching tabs, each an OrderListFragment
 * filtered by status ("" for all, then "1", "3", "4", "5"). The screen opens on the page given by
 * the intent extra "position", and a listener keeps tab and page selection in step.
 */
package com.calnelor.fashionstore.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.MyFragmentPagerAdapter;
import com.calnelor.fashionstore.fragment.OrderListFragment;
import com.calnelor.fashionstore.view.EnhanceTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 订单列表
 */
public class OrderListActivity extends SwipeBackActivity implements View.OnClickListener {
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ViewPager mViewPager;
    private EnhanceTabLayout mTabLayout;
    private int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_layout);
        setPageTitle("订单");
        currentPosition = getIntent().getIntExtra("position", 0);
        initView();
    }

    private void initView() {
        mTabLayout = (EnhanceTabLayout) findViewById(R.id.enhance_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.library_vp_view);
        // The order of the fragments must match the tab labels added below, since both are matched
        // by index.
        mFragmentList.add(new OrderListFragment(""));
        mFragmentList.add(new OrderListFragment("1"));
        mFragmentList.add(new OrderListFragment("3"));
        mFragmentList.add(new OrderListFragment("4"));
        mFragmentList.add(new OrderListFragment("5"));
        mTabLayout.addTab("全部");
        mTabLayout.addTab("待付款");
        mTabLayout.addTab("待发货");
        mTabLayout.addTab("已发货");
        mTabLayout.addTab("已完成");

        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Positions above 2 move down one page. For example, 4 opens page 3, the "4" filter, and 5
        // opens page 4, the "5" filter. Positions 0 to 2 open the page with the same index.
        if(currentPosition > 2){
            currentPosition--;
        }
        // Passes page swipes to the inner TabLayout so that the selected tab follows the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout.getTabLayout()));
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onClick(View view) {

    }
}
