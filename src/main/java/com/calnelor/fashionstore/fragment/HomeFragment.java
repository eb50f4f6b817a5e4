/*
 * Builds the home tab: a vertical list whose header holds a swipeable ad banner with page dots, a
 * horizontal product row and a horizontal designer row, plus a search button that opens
 * ProductListActivity. On creation it first shows any cached menu data, then starts a
 * pull-to-refresh, which fetches the same menu over the network when online. refreshData is the
 * single path that pushes a Categorys result into the header and list adapters, and both the cache
 * read and the network success go through it. The banner dots follow the selected page through a
 * shared page-change listener that maps the pager position onto focusNum dots.
 */
package com.calnelor.fashionstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calnelor.fashionstore.CacheUtils.GetBeanCacheTask;
import com.calnelor.fashionstore.CacheUtils.SetCaheTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.adapter.FocusPagerAdapter;
import com.calnelor.fashionstore.adapter.HomeDesignterItemAdapter;
import com.calnelor.fashionstore.adapter.HomeListAdapter;
import com.calnelor.fashionstore.adapter.HomeProductItemAdapter;
import com.calnelor.fashionstore.entity.CategoryInfo;
import com.calnelor.fashionstore.entity.Categorys;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.InfiniteViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, MainActivity.TabButtonClickListener, OnRefreshListener, OnLoadMoreListener {
    private InfiniteViewPager mPager;//页卡内容
    private HomeListAdapter adapter;
    private HomeProductItemAdapter productItemAdapter;
    private HomeDesignterItemAdapter designerItemAdapter;
    private LinearLayout headerView;
    private ImageView search_button;
    private LinearLayout mLine;// 存放点的layout
    private RefreshLayout refreshLayout;
    private IRecyclerView contentRecyclerView;
    private RecyclerView productRecyclerView;
    private RecyclerView designerRecyclerView;
    private FrameLayout.LayoutParams params;

    /**
     * Index of the dot that is currently enabled, kept in 0..focusNum-1 so onPageSelected can
     * switch it off when another page is selected; updateFocus resets it to 0 together with the
     * dots.
     */
    private int mLastPosition = 0; // 上一个选中的position
    /**
     * Number of ad pages. It is the divisor in onPageSelected and is only set when focusList is
     * non-empty.
     */
    int focusNum = 0;
    private FocusPagerAdapter focusAdapter;

    private int screenWidth;
    private List<CategoryInfo> focusList;
    /**
     * Passed to getMenuList and appended to the cache key, so the cached copy and the network
     * request describe the same menu.
     */
    private String type = "index";
    LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initView();
    }

    private void initView() {
        screenWidth = AppUtil.getScreenWidth(getActivity());
        if (params == null) {
            // The banner keeps a fixed aspect ratio: on a 1080-pixel-wide screen the height is
            // (int)(1080 * 0.685) = 739.
            params = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.685));
        }
        contentRecyclerView = (IRecyclerView) contentView.findViewById(R.id.irecyclerview);
        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.refreshLayout);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);


        // The header is inflated without a parent and then attached with addHeaderView, so the
        // banner and both rows scroll together with the list items.
        headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_header_view, null);
        mPager = (InfiniteViewPager) headerView.findViewById(R.id.home_waterfall_viewpager);
        mPager.setLayoutParams(params);
        mLine = (LinearLayout) headerView.findViewById(R.id.point_group);

        mPager.setNestedParent((ViewGroup) mPager.getParent());


        productRecyclerView = (RecyclerView) headerView.findViewById(R.id.product_recyclerview);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        productItemAdapter = new HomeProductItemAdapter(context);
        productRecyclerView.setAdapter(productItemAdapter);

        designerRecyclerView = (RecyclerView) headerView.findViewById(R.id.designer_recyclerview);
        designerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        designerItemAdapter = new HomeDesignterItemAdapter(context);
        designerRecyclerView.setAdapter(designerItemAdapter);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        contentRecyclerView.setLayoutManager(linearLayoutManager);
        contentRecyclerView.addHeaderView(headerView);
        adapter = new HomeListAdapter(getActivity());
        contentRecyclerView.setIAdapter(adapter);

        search_button = (ImageView) contentView.findViewById(R.id.right_button);
        search_button.setOnClickListener(this);

        // Cached data is requested before the refresh starts, so the screen can show the last
        // stored menu while the network request is still pending.
        initCache();
        refreshLayout.autoRefresh();


    }

    private void initCache() {
        // The key is "appmenu/list" + type, which is "appmenu/listindex" for the default type. It
        // must match the key used by SetCaheTask in initData or the cache is never found.
        new GetBeanCacheTask<Categorys>("appmenu/list" + type, Categorys.class, new GetBeanCacheTask.BeanCacheListener<Categorys>() {
            @Override
            public void Result(Categorys o) {
                refreshData(o);
            }
        }).execute();
    }

    /**
     * Updates each section only when its list is non-null and non-empty, so a missing section in a
     * response keeps what is already on screen instead of clearing it. A null result changes
     * nothing.
     */
    private void refreshData(Categorys o) {
        if (o != null) {
            if (o.getAd() != null && o.getAd().size() > 0) {
                focusList = o.getAd();
                updateFocus();
            }
            if (o.getProduct() != null && o.getProduct().size() > 0) {
                productItemAdapter.refresh(o.getProduct());
            }
            if (o.getDesigner() != null && o.getDesigner().size() > 0) {
                // An extra CategoryInfo with url_type -10 is appended after the real designers,
                // to a copy, so that the object cached in initData does not hold it.
                CategoryInfo info = new CategoryInfo();
                info.setUrl_type(-10);
                List<CategoryInfo> designers = new ArrayList<>(o.getDesigner());
                designers.add(info);
                designerItemAdapter.refresh(designers);
            }
            if (o.getCms() != null && o.getCms().size() > 0) {
                if (o.getVideo() != null && o.getVideo().size() > 0) {
                    // Videos are placed ahead of the cms items and removed from the video list.
                    // This changes o itself, and in initData that same object is handed to
                    // SetCaheTask afterwards, so the cached copy has videos at the front of cms
                    // and an empty video list.
                    o.getCms().addAll(0, o.getVideo());
                    o.getVideo().clear();
                }
                adapter.refresh(o.getCms());
            } else if (o.getVideo() != null && o.getVideo().size() > 0) {
                adapter.refresh(o.getVideo());
            }
        }
    }

    private void initData() {
        // On success and on failure it stops both the refresh and the load-more indicators, so
        // whichever one started the request is always ended.
        RetroFitUtil<Categorys> request = new RetroFitUtil<>(getContext(), RetroFactory.getIstance().getService().getMenuList(type));
        request.request(new ResponseListener<Categorys>() {
            @Override
            public void onSuccess(final Categorys o) {
                refreshData(o);
                // new Handler() binds to the looper of the thread running onSuccess. The cache
                // write is posted 1000 ms later, after refreshData has already drawn the result.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new SetCaheTask(o, "appmenu/list" + type).execute();
                    }
                }, 1000);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFail(int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

    }


    private void updateFocus() {
        if (focusList != null && focusList.size() > 0) {
            mLastPosition = 0;
            focusNum = focusList.size();
            // A new adapter is built for each new ad list, and the dots are rebuilt to the same
            // count before the pager is moved.
            focusAdapter = new FocusPagerAdapter(getActivity(), focusList);
            mPager.setAdapter(focusAdapter);
            mPager.addOnPageChangeListener(mListener);
            initHeaderPoint(focusNum);
            // Starting at focusNum * 10 leaves earlier positions to swipe back to. The start still
            // maps to the first dot: with 3 ads the item is 30, and 30 % 3 = 0.
            mPager.setCurrentItem(focusNum * 10);
        }
    }
    private void initHeaderPoint(int size) {
        // Old dots are removed first, so a second call, for example cache data followed by network
        // data, does not leave extra dots behind.
        mLine.removeAllViews();
        ImageView mLineImages;// 小点
        for (int i = 0; i < size; i++) {
            mLineImages = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are given in pixels, not dp.
            params.setMargins(10, 0, 10, 10);// 设置小圆点左右之间的间隔
            mLineImages.setLayoutParams(params);
            mLineImages.setBackgroundResource(R.drawable.point_selector);// 将小点设置为背景图片
            if (i == 0)
                mLineImages.setEnabled(true);// 默认进入程序第一张图片被选中
            else
                mLineImages.setEnabled(false);// 其他图片都设置未选中状态
            mLine.addView(mLineImages);// 将该图片加载到线性布局中
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_button:
                Intent searchintent = new Intent();
                searchintent.setClass(getActivity(), ProductListActivity.class);
                startActivity(searchintent);
                break;
            default:
                break;
        }
    }


    @Override
    public void CurrTabClickEvent(int index) {
        // A tap on the already selected tab scrolls the list to the top. A pull-to-refresh starts
        // only when item 0 is fully visible and its top edge is at 0, which means the list is
        // already at the top.
        if (contentRecyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            contentRecyclerView.smoothScrollToPosition(0);
        } else if (contentRecyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            View firstVisibleItemView = contentRecyclerView.getChildAt(0);
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) { //一直显示在首页顶部时候
                refreshLayout.autoRefresh();
            } else {
                contentRecyclerView.smoothScrollToPosition(0);
            }
        }
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // When the list has items and there is no network, it stops the load-more indicator and
        // shows a toast; otherwise this method does nothing.
        if (adapter.getItemCount() > 0 && !AppUtil.isNetworkAvailable(getActivity())) {
            refreshlayout.finishLoadMore();
            ToastUtil.show(R.string.network_is_unavailable);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // When offline, the refresh ends at once with a toast and the cached content stays on
        // screen.
        if (AppUtil.isNetworkAvailable(getActivity())) {// 加载数据
            initData();
        } else {
            refreshlayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }

    }


    private ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The modulo folds the pager position onto a dot index. With 4 ads, position 41
            // selects dot 1, and the dot that was enabled before is switched off.
            int newPosition = position % focusNum;
            mLine.getChildAt(newPosition).setEnabled(true);
            if (mLastPosition != newPosition) {
                mLine.getChildAt(mLastPosition).setEnabled(false);
                mLastPosition = newPosition;
            }

        }
    };
}
