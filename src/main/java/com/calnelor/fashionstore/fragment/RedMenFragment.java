/*
 * Builds a tab bar and ViewPager with one RedMenListFragment per tag returned by getRedmenTags.
 * onCreate reads the cached tags and also requests fresh ones. Each non-empty result replaces
 * titleList and rebuilds all tabs and pages through initTabAndViewPager, and the network result is
 * written back to the cache. Taps on the main tab button are passed to the page currently shown.
 */
package com.calnelor.fashionstore.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calnelor.fashionstore.CacheUtils.GetListCacheTask;
import com.calnelor.fashionstore.CacheUtils.SetCaheTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.adapter.MyFragmentPagerAdapter;
import com.calnelor.fashionstore.entity.RedMenTagInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.EnhanceTabLayout;

import java.util.ArrayList;
import java.util.List;

public class RedMenFragment extends BaseFragment implements View.OnClickListener, MainActivity.TabButtonClickListener {

    private EnhanceTabLayout mTabLayout;
    private ViewPager mViewPager;
    MyFragmentPagerAdapter mAdapter;
    /**
     * Holds one RedMenListFragment per tag in titleList order; it is cleared and refilled on every
     * rebuild.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    //当前相对于的viewpager的位置
    private int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_instafamous);
        initView(contentView);
        // Cached tags build the tabs first, then the network result rebuilds them. Both callbacks
        // call initTabAndViewPager.
        initCache();
        initData();
    }

    /**
     * Replaced by the cache or network result rather than filled item by item; initTabAndViewPager
     * reads it.
     */
    private List<RedMenTagInfo> titleList = new ArrayList<>();

    private void initCache() {
        new GetListCacheTask<>("redmen/videotype", RedMenTagInfo.class, new GetListCacheTask.ListCacheListener<RedMenTagInfo>() {
            @Override
            public void Result(List<RedMenTagInfo> result) {
                if (result != null && result.size() > 0) {
                    titleList.clear();
                    titleList = result;
                }
                // Called even when the cache is empty. initTabAndViewPager then does nothing
                // because titleList is empty.
                initTabAndViewPager();
            }
        }).execute();
    }
    private void initData() {
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            new RetroFitUtil<List<RedMenTagInfo>>(context, RetroFactory.getIstance().getService()
                    .getRedmenTags()).request(new ResponseListener<List<RedMenTagInfo>>() {
                @Override
                public void onSuccess(List<RedMenTagInfo> o) {
                    // A null or empty reply keeps whatever tabs the cache produced, and a failure
                    // changes nothing either.
                    if (o != null && o != null && o.size() > 0) {
                        titleList.clear();
                        titleList = o;
                        initTabAndViewPager();
                        // Only a non-empty network result is cached, under "redmen/videotype",
                        // which initCache reads on the next start.
                        new SetCaheTask(o, "redmen/videotype").execute();
                    }
                }

                @Override
                public void onFail(int code) {

                }
            });
        }
    }

    private void initTabAndViewPager() {
        // Removing the old tabs and fragments first keeps the network rebuild, which follows the
        // cache one, from doubling the tabs.
        if (titleList.size() > 0) {
            mFragmentList.clear();
            mTabLayout.getTabLayout().removeAllTabs();
            // More than four tags makes the tabs scrollable. For example, five tags scroll, while
            // four share the width in fixed mode.
            if (titleList.size() > 4) {
                mTabLayout.getTabLayout().setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                mTabLayout.getTabLayout().setTabMode(TabLayout.MODE_FIXED);
            }
            for (int i = 0; i < titleList.size(); i++) {
                RedMenTagInfo info = titleList.get(i);
                mTabLayout.addTab(info.getName());
                mFragmentList.add(RedMenListFragment.newInstance(info.getId()));
            }
            // A new adapter is made on each rebuild over the fresh fragment list. It uses the
            // child fragment manager, so the pages are nested in this fragment.
            mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), mFragmentList);
            mViewPager.setAdapter(mAdapter);
            // Keeps one page on each side of the current one alive; after that, the rebuild
            // returns to currentPosition.
            mViewPager.setOffscreenPageLimit(1);
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout.getTabLayout()));
            mViewPager.setCurrentItem(currentPosition);
        }
    }

    private void initView(View view) {
        mTabLayout = (EnhanceTabLayout) view.findViewById(R.id.enhance_tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.library_vp_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void CurrTabClickEvent(int index) {
        if (mAdapter != null) {
            // The current page is cast to TabButtonClickListener, which RedMenListFragment
            // implements, so the page scrolls or refreshes its own list. Before any tabs are built
            // mAdapter is null and the tap is ignored.
            MainActivity.TabButtonClickListener listener = (MainActivity.TabButtonClickListener) mAdapter.getCurrentFragment();
            listener.CurrTabClickEvent(index);
        }
    }


}
