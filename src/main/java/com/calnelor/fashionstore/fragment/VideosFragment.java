/*
 * Builds a tab bar and a view pager of child fragments from a list of CategoryInfo menu entries.
 * The list starts with two built-in entries and is replaced by the server menu for type
 * "custom_video" or, when offline, by the cached menu. Each replacement goes through
 * initTabAndViewPager, which rebuilds all tabs and pages and picks the child fragment class from
 * url_type. Repeated tab clicks are passed to the current child. When the page at the current
 * pager index is a MyCollectVideoListFragment and this fragment becomes visible, login is checked,
 * and a login that does not finish with result 1001 moves the pager back to page 0.
 */
package com.calnelor.fashionstore.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calnelor.fashionstore.CacheUtils.GetListCacheTask;
import com.calnelor.fashionstore.CacheUtils.SetCaheTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.adapter.MyFragmentPagerAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.CategoryInfo;
import com.calnelor.fashionstore.entity.Categorys;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;
import com.calnelor.fashionstore.view.EnhanceTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:精品推荐列表页面,包含下属视频,收藏等子列表
 */
public class VideosFragment extends BaseFragment  implements View.OnClickListener,MainActivity.TabButtonClickListener {

    private ViewPager mViewPager ;

    private EnhanceTabLayout mTabLayout ;

    MyFragmentPagerAdapter mAdapter;

    /**
     * Pages in the order their entries were read; its size tells setUserVisibleHint whether the
     * pager has been built yet.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    /**
     * Index of the entry whose isdefault is "1", selected after every rebuild.
     */
    private int currentPosition = 0 ;

    /**
     * Sent as the menu request type and appended to the cache key, which keeps the cached and
     * fetched menus paired.
     */
    private String type = "custom_video";

    private List<CategoryInfo> titleList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_videos);
        initView(contentView);
        // The built-in entries appear only once initTabAndViewPager runs: offline after the cache
        // lookup, online after a non-empty server menu.
        CategoryInfo info = new CategoryInfo();
        info.setTitle("推荐");
        info.setUrl_type(7);
        info.setIsdefault("1");
        titleList.add(info);

        info = new CategoryInfo();
        info.setTitle("收藏");
        info.setUrl_type(9);
        titleList.add(info);
        // Offline, the cache supplies the menu and initData only shows the no-network toast.
        if(!AppUtil.isNetworkAvailable(context)){
            initCache();
        }
        initData();
    }
    private void initCache() {
        new GetListCacheTask<CategoryInfo>("appmenu/list" + type, CategoryInfo.class, new GetListCacheTask.ListCacheListener<CategoryInfo>() {
            @Override
            public void Result(List<CategoryInfo> result) {
                // A null or empty cache keeps the built-in entries, and the tabs are built in
                // either case.
                if (result != null&&result.size()>0) {
                    titleList.clear();
                    titleList = result;
                }
                initTabAndViewPager();
            }
        }).execute();
    }

    private void initData() {
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            new RetroFitUtil<Categorys>(context, RetroFactory.getIstance().getService().getMenuList(type)).request(new ResponseListener<Categorys>() {
                @Override
                public void onSuccess(Categorys o) {
                    // Only a non-empty custom_video list replaces the entries; it is then cached
                    // under the key initCache reads.
                    if (o != null && o.getCustom_video()!=null && o.getCustom_video().size() > 0) {
                        titleList.clear();
                        titleList = o.getCustom_video();
                        initTabAndViewPager();
                        new SetCaheTask(o.getCustom_video(), "appmenu/list" + type).execute();
                    }
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                }
            });
        }
    }

    private void initTabAndViewPager() {
        if(titleList.size()>0) {
            // Clearing the pages and tabs first lets this run several times, once from the cache
            // and once from the server, without duplicating them.
            mFragmentList.clear();
            mTabLayout.getTabLayout().removeAllTabs();
            for (int i = 0; i < titleList.size(); i++) {
                CategoryInfo info = titleList.get(i);
                // If several entries have isdefault "1", the last one wins; if none has it, the
                // previous position is kept.
                if("1".equals(info.getIsdefault())){
                    currentPosition = i;
                }
                // A tab is added for each entry, but a page only for url_type 7, 8 or 9.
                mTabLayout.addTab(info.getTitle());
                if (7 == info.getUrl_type()) {
                    mFragmentList.add(new VideoListFragment());
                } else if (8 == info.getUrl_type()) {
                    mFragmentList.add(new RedMenFragment());
                }else if (9 == info.getUrl_type()) {
                    mFragmentList.add(new MyCollectVideoListFragment());
                }
            }
            // The child fragment manager is used because the pages live inside this fragment.
            mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), mFragmentList);
            mViewPager.setAdapter(mAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout.getTabLayout()));
            mViewPager.setCurrentItem(currentPosition);
        }
    }

    private void initView(View _view) {
        mTabLayout = _view.findViewById(R.id.enhance_tab_layout) ;
        mViewPager = _view.findViewById(R.id.library_vp_view) ;
        // Keeps up to two pages on each side alive, so with two or three pages none of them is
        // recreated on swipes.
        mViewPager.setOffscreenPageLimit(2);
        _view.findViewById(R.id.right_button).setOnClickListener(this);
    }

    public void setCurrentPosition( int i ){
        // Calls made before initView has found the pager change nothing, not even currentPosition.
        if( mViewPager != null ){
            currentPosition = i ;
            mViewPager.setCurrentItem( i );
        }
    }

    @Override
    public void onClick(View view) {
        //找商品按钮
        switch (view.getId()) {
            case R.id.right_button:
                Intent searchintent = new Intent();
                searchintent.setClass(getActivity(), ProductListActivity.class);
                startActivity(searchintent);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mFragmentList.size() > 0) {
            // The pager's current index is used directly as an index into mFragmentList.
            if (MyCollectVideoListFragment.class.isInstance(mFragmentList.get(mViewPager.getCurrentItem()))) {
                checkLogin();
            }
        }else if(isVisibleToUser && mFragmentList.size()==0 && AppUtil.isNetworkAvailable(context)){
            initData();
        }
    }
    /**
     * Starts LoginActivity for request code 101 when the user is not logged in and reports whether
     * they were.
     */
    private boolean checkLogin(){
        boolean loggedIn = true;
        if (!UserInfoUtil.isLogin(context)) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, 101);
            loggedIn = false;
        }
        return loggedIn;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 1001 from the login screen moves the pager to page 0, away from
        // the page that needed the login.
        if (requestCode == 101 && resultCode != 1001) {
            setCurrentPosition(0);
        }
    }

    @Override
    public void CurrTabClickEvent(int _index) {
        if (mAdapter != null){
            // The current page must implement TabButtonClickListener, as VideoListFragment does,
            // so a repeated click makes that page scroll up or refresh itself.
            MainActivity.TabButtonClickListener listener = (MainActivity.TabButtonClickListener ) mAdapter.getCurrentFragment();
            listener.CurrTabClickEvent(_index);
        }
    }
}
