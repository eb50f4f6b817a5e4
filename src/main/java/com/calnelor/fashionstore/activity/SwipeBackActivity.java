package com.calnelor.fashionstore.activity;

/**
 * 可右滑返回页面的基类；滑动返回的库不可用，这里只继承BaseActivity
 */
public class SwipeBackActivity extends BaseActivity {
}
