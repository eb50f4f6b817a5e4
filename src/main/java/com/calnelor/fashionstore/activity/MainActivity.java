/*
 * Shows five pages in a ViewPager, one per tab button found in the bottom board layout, with the
 * buttons, the tab names and the fragment list all matched by index. Tabs 3 and 4 open only for a
 * logged-in user. Otherwise checkLogin starts the login screen with request 101 and remembers the
 * tab, and a 1001 result switches to it. The shown page's fragment is kept as a
 * TabButtonClickListener, so a tap on the tab already shown is passed to it. A false user event
 * moves the user off tab 3 or 4 to tab 0 after asking for login, and two back presses within three
 * seconds exit.
 */
package com.calnelor.fashionstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.fragment.CategoryFragment;
import com.calnelor.fashionstore.fragment.HomeFragment;
import com.calnelor.fashionstore.fragment.MeFragment;
import com.calnelor.fashionstore.fragment.ShopCarFragment;
import com.calnelor.fashionstore.fragment.VideosFragment;
import com.calnelor.fashionstore.util.CheckVersionUtil;
import com.calnelor.fashionstore.util.UserEventBus;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, UserEventBus.UserEvent {

    /**
     * Fragments in tab order, which the adapter serves by position; each one is cast to
     * TabButtonClickListener, so every fragment added here must implement it.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    /**
     * Indexed by the board layout's child position, so that layout must hold no more than five
     * buttons.
     */
    private String[] tabNames = {"首页", "视频", "分类",  "购物袋", "我的"};
    private ArrayList<Button> tabs = new ArrayList<Button>();

    /**
     * endTime starts at 0, so the first back press is always more than 3000 ms after it and shows
     * the exit hint.
     */
    private long startTime;//记录本次点击返回键的时间
    private long endTime;//记录上次提示退出时点击返回键的时间

    /**
     * Tab that asked for login: checkLogin sets it, and onActivityResult opens it once login
     * returns result 1001.
     */
    private int requestPosition = 0;
    /**
     * Index of the shown page, kept current by onPageSelected; the launch intent's "position"
     * extra sets its start value.
     */
    private int currPosition = 0;

    /**
     * Fragment of the shown page, told when its own tab is tapped again.
     */
    TabButtonClickListener buttonClickListener;

    public interface TabButtonClickListener {
        //点击当前页签 回调方法
        void CurrTabClickEvent(int i);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initSet();
        // Read after initView has filled tabs and mFragments; the extra must be 0 to 4 because it
        // indexes both lists.
        currPosition = getIntent().getIntExtra("position", 0);

        UserEventBus.getDefault().register(this);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(currPosition);
        // Marks the start tab directly instead of relying on onPageSelected to do it.
        tabs.get(currPosition).setSelected(true);
        buttonClickListener = (TabButtonClickListener) mFragments.get(currPosition);
    }

    private void initSet() {
        CheckVersionUtil.getInstance().checkVersion(true, this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 comes from checkLogin; any result other than 1001 leaves the current page as
        // it is.
        if (requestCode == 101) {
            if (resultCode == 1001) {
                setSelectPage(requestPosition);
            }
        }
    }

    /**
     * Switches without animation and points buttonClickListener at the chosen fragment;
     * onPageSelected clears the other tabs' selected state when the page changes.
     */
    protected void setSelectPage(int position) {
        tabs.get(position).setSelected(true);
        mViewPager.setCurrentItem(position, false);
        buttonClickListener = (TabButtonClickListener) mFragments.get(position);
    }

    private void initView() {
        mViewPager = findViewById(R.id.id_viewpager);

        LinearLayout linearLayout =  findViewById(R.id.linearlayout_main_board);

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Copied to a final local so each click listener keeps its own index.
            final int tabIndex = i;
            final Button tab = (Button) linearLayout.getChildAt(tabIndex);
            tab.setText(tabNames[tabIndex]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //当前打开tab  再次被点击  回调方法
                    if (buttonClickListener != null && currPosition == tabIndex) {
                        // Checked before the page changes, so currPosition still holds the page
                        // shown when the tap arrived.
                        buttonClickListener.CurrTabClickEvent(tabIndex);
                    }

                    //如果点击的是个人中心、购物车,判断是否登录
                    if(tabIndex == 4||tabIndex == 3){
                        // Not logged in: checkLogin opens the login screen and the page stays
                        // where it is.
                        if (checkLogin(tabIndex)) {
                            mViewPager.setCurrentItem(tabIndex, false);
                            // Taken from currPosition, so it names the new tab's fragment only
                            // once onPageSelected has set currPosition to tabIndex.
                            buttonClickListener = (TabButtonClickListener) mFragments.get(currPosition);
                        }
                    }else {
                        mViewPager.setCurrentItem(tabIndex, false);
                        buttonClickListener = (TabButtonClickListener) mFragments.get(currPosition);
                    }
                }
            });

            tabs.add(tab);
        }

        mFragments.add(new HomeFragment());
        mFragments.add(new VideosFragment());
        mFragments.add(new CategoryFragment());
        mFragments.add(new ShopCarFragment());
        mFragments.add(new MeFragment());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                startTime = System.currentTimeMillis();
                // Example: a press at t shows the hint and sets endTime to t; a press at t+2000 is
                // within 3000 ms and exits; a press at t+4000 shows the hint again.
                if (startTime - endTime > 3000) {
                    ToastUtil.show(getString(R.string.exit_app_hint));
                    endTime = System.currentTimeMillis();
                } else {
                    exitAllActivities();
                }
                // The back key is consumed in both branches, so it never reaches the default
                // handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Returns true for a logged-in user; otherwise stores position for onActivityResult, starts
     * LoginActivity with request 101 and returns false so the caller does not switch.
     */
    private boolean checkLogin(int position) {
        if (!UserInfoUtil.isLogin(MainActivity.this)) {
            requestPosition = position;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 101);
            return false;
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currPosition = position;
        // Leaves only the tab at position selected.
        for (int i = 0; i < tabs.size(); i++) {
            if (i == position) {
                tabs.get(i).setSelected(true);
                currPosition = i;
            } else {
                tabs.get(i).setSelected(false);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        UserEventBus.getDefault().destroy();
    }

    @Override
    public void userEvent(Boolean success) {
        if (!success) {
            // Only tabs 3 and 4 need login. checkLogin runs before setSelectPage(0) so that it
            // stores the gated tab, which a 1001 login result then reopens.
            if (currPosition == 3 || currPosition == 4) {
                checkLogin(currPosition);
                setSelectPage(0);
            }
        }

    }

}
