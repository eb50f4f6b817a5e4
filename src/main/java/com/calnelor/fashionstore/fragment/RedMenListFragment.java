/*
 * Shows pages of ArticleInfo items from getDailyNews for one tag, under a pull-to-refresh layout
 * with a per-tag cache. newInstance stores the tag id in the arguments, onCreate reads it into
 * tagid, and initView then shows the cached first page and starts a refresh at once. initData
 * fetches the page held in page. On page 1 it replaces the list and the cache; later pages are
 * appended, and page advances after each result.
 */
package com.calnelor.fashionstore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calnelor.fashionstore.CacheUtils.GetListCacheTask;
import com.calnelor.fashionstore.CacheUtils.SetCaheTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.adapter.RedManListItemAdapter;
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
public class RedMenListFragment extends BaseFragment implements View.OnClickListener, MainActivity.TabButtonClickListener, OnRefreshListener, OnLoadMoreListener {

    private RedManListItemAdapter adapter;
    private RefreshLayout refreshLayout;
    private IRecyclerView recyclerView;
    /**
     * Stays 0 when no arguments were set. It is used in the cache key and sent to getDailyNews as
     * a string.
     */
    public int tagid;
    /**
     * Sent as the first argument of getDailyNews on every request.
     */
    private String videoType = "3";
    LinearLayoutManager linearLayoutManager;

    public static RedMenListFragment newInstance(int id) {
        RedMenListFragment fragment = new RedMenListFragment();
        Bundle args = new Bundle();
        // The key "id" must match the one onCreate reads back.
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_videolist);
        if (getArguments() != null) {
            tagid = getArguments().getInt("id");
        }
        initView();
    }


    private void initView() {
        refreshLayout = (RefreshLayout)   contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = (IRecyclerView) contentView.findViewById(R.id.irecyclerview);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RedManListItemAdapter(getActivity());

        recyclerView.setIAdapter(adapter);
        // The cache read and the network request start together, and either one that answers while
        // page is 1 fills the list.
        initCache();
        onRefresh(refreshLayout);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // On an empty list the footer is closed without a request, so load-more never asks for
        // page 1.
        if (adapter.getItemCount() > 0) {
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


    private void initCache() {
        // Each tag keeps its own cache entry; for example, tagid 7 reads
        // "article/getarticlelistredmen7".
        new GetListCacheTask<>("article/getarticlelistredmen" + tagid, ArticleInfo.class, new GetListCacheTask.ListCacheListener<ArticleInfo>() {
            @Override
            public void Result(List<ArticleInfo> result) {
                // Cached items are shown only while page is still 1, so a late cache read cannot
                // replace pages already loaded from the network.
                if (result != null && page == 1) {
                    adapter.refresh(result);
                }
            }
        }).execute();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        if (AppUtil.isNetworkAvailable(getActivity())) {
            page = 1;
            initData();
        } else {
            refreshlayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }

    //初始化分页
    private int page = 1;

    private void initData() {
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            // A fixed "1" is sent as the third argument, and tagid is converted to a string for
            // the fourth.
            new RetroFitUtil<List<ArticleInfo>>(context, RetroFactory.getIstance().getService()
                    .getDailyNews(videoType, String.valueOf(page), "1", String.valueOf(tagid))).request(new ResponseListener<List<ArticleInfo>>() {
                @Override
                public void onSuccess(List<ArticleInfo> o) {
                    if (o != null && o.size() > 0) {
                        // page is read when the reply arrives. A value of 1 replaces the list and
                        // rewrites this tag's cache.
                        if (page == 1) {
                            adapter.refresh(o);
                            new SetCaheTask(o, "article/getarticlelistredmen" + tagid).execute();
                        } else {
                            adapter.addMore(o);
                        }
                        page++;
                    } else {
                        // An empty page 1 leaves the current list, cached or not, in place with no
                        // message. Only later pages show the end-of-data toast.
                        if (page > 1) {
                            ToastUtil.show("没有更多数据了...");
                        }
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                @Override
                public void onFail(int code) {
                    // Failure keeps page unchanged so the next load retries it, and closes both
                    // indicators.
                    CustomProgress.dismiss();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void CurrTabClickEvent(int index) {
        // A tap scrolls to the top unless item 0 is fully visible. When it is and the first
        // child's top is 0, the list is at the very top and the tap starts autoRefresh instead.
        if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            recyclerView.smoothScrollToPosition(0);
        }else if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            View firstVisibleItemView = recyclerView.getChildAt(0);
            if (null != firstVisibleItemView && firstVisibleItemView.getTop() == 0) {
                refreshLayout.autoRefresh();
            }else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }



}
