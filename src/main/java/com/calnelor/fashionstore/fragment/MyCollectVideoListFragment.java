/*
 * Lists ArticleInfo items fetched from getCollectArticle with the signed-in user's token and type
 * "3", in pages, under a pull-to-refresh layout with a local cache. onCreate builds the views and,
 * only when a user is signed in, shows the cached first page and starts a refresh. initData
 * fetches the page held in page, replaces or appends adapter items and advances page; refresh,
 * load-more, visibility changes, onResume and a returning login all end there. When no user is
 * signed in, becoming visible opens LoginActivity with request code 101.
 */
package com.calnelor.fashionstore.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calnelor.fashionstore.CacheUtils.GetListCacheTask;
import com.calnelor.fashionstore.CacheUtils.SetCaheTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.adapter.VideoListItemAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.ArticleInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.List;

/**
 * 类描述：视频列表
 */
public class MyCollectVideoListFragment extends BaseFragment implements View.OnClickListener, MainActivity.TabButtonClickListener, OnRefreshListener, OnLoadMoreListener {

    private VideoListItemAdapter adapter;
    private RefreshLayout refreshLayout;
    private IRecyclerView recyclerView;
    private LinearLayout nodataView;
    /**
     * Passed to getCollectArticle and appended to the cache key, so the cache entry is
     * "article/collect3".
     */
    private String type="3";
    LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_videolist);
        initView();
    }


    private void initView() {
        refreshLayout = (RefreshLayout)   contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = (IRecyclerView) contentView.findViewById(R.id.irecyclerview);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        nodataView=(LinearLayout) contentView.findViewById(R.id.no_data_layout);
        adapter = new VideoListItemAdapter(getActivity());
        recyclerView.setIAdapter(adapter);
        // With no user signed in nothing is loaded here; setUserVisibleHint and onResume handle
        // that state later.
        if(UserInfoUtil.isLogin(context)) {
            initCache();
            // Goes through onRefresh so the same network check and reset of page to 1 apply as for
            // a pull-to-refresh.
            onRefresh(refreshLayout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that becomes visible with no user signed in sends the user to log in;
        // checkLogin's return value is not used here.
        if (!UserInfoUtil.isLogin(context) && isVisibleToUser) {
            checkLogin();
        } else {
            if (isCreated && isVisibleToUser){
                page = 1;
                initData();
            }
        }
    }

    /**
     * Returns true when a user is signed in. Otherwise it starts LoginActivity for a result with
     * request code 101, which onActivityResult checks, and returns false.
     */
    private boolean checkLogin() {
        boolean loggedIn = true;
        if (!UserInfoUtil.isLogin(context)) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, 101);
            loggedIn = false;
        }
        return loggedIn;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page reloads on resume; with no user signed in the list is emptied
        // through adapter.refresh(null) rather than left showing old items.
        if(getUserVisibleHint()) {
            if (UserInfoUtil.isLogin(context)) {
                page = 1;
                initData();
            } else {
                adapter.refresh(null);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1001 for request 101 leads to a reload. Any other result moves the parent to
        // position 0, and the cast there assumes the parent is a VideosFragment.
        if (requestCode == 101 && resultCode == 1001) {
            initData();
        }else  if (requestCode == 101 && resultCode != 1001) {
            VideosFragment videosFragment=(VideosFragment)getParentFragment();
            if(videosFragment!=null){
                videosFragment.setCurrentPosition(0);
            }
        }
    }
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // On an empty list the footer is closed without a request, so page 1 is only fetched
        // through refresh or a reload.
        if(adapter.getItemCount()>0){
            if (AppUtil.isNetworkAvailable(getActivity())) {
                initData();
            } else {
                refreshlayout.finishLoadMore();
                ToastUtil.show(R.string.network_is_unavailable);
            }
        } else {
            refreshlayout.finishLoadMore();
        }
    }


    private void initCache(){
        new GetListCacheTask<>("article/collect"+type, ArticleInfo.class, new GetListCacheTask.ListCacheListener<ArticleInfo>() {
            @Override
            public void Result(List<ArticleInfo> result) {
                 // Cached items are shown only while page is still 1. A cache read that finishes
                 // after the network has moved page on to 2 therefore does not overwrite live
                 // data.
                 if(result!=null&&page==1){
                     adapter.refresh(result);
                 }
            }
        }).execute();
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Resets page to 1 so the reply replaces the list. With no network the header is closed at
        // once and a toast is shown.
        if (AppUtil.isNetworkAvailable(getActivity())) {
            page = 1;
            initData();
        } else {
            refreshlayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }


    // 初始化分页数据
    private int page = 1;

    private void initData() {
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            if (UserInfoUtil.isLogin(context)) {
                // The reply is taken as the page it asked for: a refresh and onResume may both ask
                // for page 1 before either answers.
                final int asked = page;
                new RetroFitUtil<List<ArticleInfo>>(context, RetroFactory.getIstance().getService()
                        .getCollectArticle(UserInfoUtil.getUserToken(context), type, String.valueOf(page))).request(new ResponseListener<List<ArticleInfo>>() {
                    @Override
                    public void onSuccess(List<ArticleInfo> o) {
                        if (o != null && o.size() > 0) {
                            nodataView.setVisibility(View.GONE);
                            if (asked == 1) {
                                adapter.refresh(o);
                                // Only page 1 is written to the cache, so the entry holds the
                                // first page from the latest successful load.
                                new SetCaheTask(o,"article/collect"+type).execute();
                            } else {
                                adapter.addMore(o);
                            }
                            // Advances from the page that was asked for, not from the field. For
                            // example, a reply for page 2 sets page to 3 even if another call
                            // changed page in the meantime.
                            page = asked + 1;
                        } else {
                            // An empty result on page 1 empties the list and its cache and shows
                            // the no-data view. An empty result on a later page shows a toast
                            // instead.
                            if(asked==1){
                                nodataView.setVisibility(View.VISIBLE);
                                adapter.refresh(null);
                                new SetCaheTask(o,"article/collect"+type).execute();
                            }else{
                                ToastUtil.show("没有更多数据了...");
                            }
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onFail(int code) {
                        // On failure page and the list stay as they were, so the next load asks
                        // for the same page again.
                        CustomProgress.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void CurrTabClickEvent(int index) {
        // Scrolls to the top when the first fully visible item is not position 0. This includes
        // -1, which is returned when no item is fully visible.
        if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            recyclerView.smoothScrollToPosition(0);
        }else if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            // Item 0 is fully visible. If the first child's top is 0 the list is already at the
            // very top, so the tap starts autoRefresh; otherwise the scroll brings item 0 up to
            // the top.
            View firstVisibleItemView = recyclerView.getChildAt(0);
            if (null != firstVisibleItemView && firstVisibleItemView.getTop() == 0) {
                refreshLayout.autoRefresh();
            }else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }


}
