/*
 * Shows a paged list of ArticleInfo items for type "2", filled first from a local cache and then
 * from the network, with pull-to-refresh and load-more. onCreate calls initView, which wires the
 * refresh listeners and the adapter, starts the cache read and then triggers autoRefresh; that
 * ends in onRefresh, which resets page to 1 and calls initData. The field page is the shared
 * state: the cache result is applied only while it is still 1, and each non-empty network answer
 * advances it. A page-1 answer replaces the adapter contents and is written back to the cache
 * under the same key the cache read uses, while later pages are appended.
 */
package com.calnelor.fashionstore.activity;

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
import com.calnelor.fashionstore.adapter.DesignerListItemAdapter;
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
 * 设计师列表
 */
public class DesignerListActivity extends SwipeBackActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private RefreshLayout refreshLayout;
    private IRecyclerView recyclerView;
    private DesignerListItemAdapter adapter;
    /**
     * Sent as the first request argument and also appended to the cache key, so cache reads and
     * writes match only while both use this value.
     */
    private String type = "2";

    private LinearLayout nodataLayout;
    /**
     * Starts at 1 so that a cache result arriving before any network answer is still shown.
     */
    private int page = 1; // 页数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_list);
        initView();
        setPageTitle("设计师");
    }

    private void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = (IRecyclerView) findViewById(R.id.irecyclerview);
        nodataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter = new DesignerListItemAdapter(this);
        recyclerView.setIAdapter(adapter);
        // The cache task runs asynchronously and may finish after the network answer; the page
        // check in its callback keeps it from overwriting fresh data.
        initCache();
        refreshLayout.autoRefresh();
    }

    //加载缓存数据
    private void initCache() {
        new GetListCacheTask<ArticleInfo>("article/getarticlelist" + type, ArticleInfo.class, new GetListCacheTask.ListCacheListener<ArticleInfo>() {
            @Override
            public void Result(List<ArticleInfo> result) {
                // After a non-empty page-1 network answer, page is already 2, so a late cache
                // result is dropped instead of replacing newer items.
                if (result != null && page == 1) {
                    adapter.refresh(result);
                }
            }
        }).execute();
    }

    //加载网络数据
    private void initData() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            new RetroFitUtil<List<ArticleInfo>>(this, RetroFactory.getIstance().getService().getDailyNews(type, String.valueOf(page), "0",""))
                    .request(new ResponseListener<List<ArticleInfo>>() {
                        @Override
                        public void onSuccess(List<ArticleInfo> o) {
                            // Trace: a refresh sets page 1 and 10 items arrive, so the list is
                            // replaced, cached and page becomes 2. A load-more then appends page 2
                            // and page becomes 3. An empty answer leaves page unchanged.
                            if (o != null && o.size() > 0) {
                                if (page == 1) {
                                    nodataLayout.setVisibility(View.GONE);
                                    adapter.refresh(o);
                                    new SetCaheTask(o, "article/getarticlelist" + type).execute();
                                } else {
                                    adapter.addMore(o);
                                }
                                page++;
                            } else {
                                // An empty page 1 shows the empty view; only a non-empty page 1
                                // hides it again.
                                if (page == 1) { //没有数据,显示空页面
                                    nodataLayout.setVisibility(View.VISIBLE);
                                } else {// 没有数据提示没有更多
                                    ToastUtil.show("没有更多数据了...");
                                }
                            }
                            // The same callback serves both refresh and load-more, so both
                            // indicators are ended and whichever gesture started the request stops
                            // spinning.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();

                        }

                        @Override
                        public void onFail(int code) {
                            // page is not advanced on failure, so the next load-more asks for the
                            // same page again.
                            CustomProgress.dismiss();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more runs only when the list already has items, for example from cache or page 1;
        // otherwise the indicator is just closed.
        if (adapter.getItemCount() > 0) {
            if (AppUtil.isNetworkAvailable(this)) {
                initData();
            } else {
                refreshLayout.finishLoadMore();
                ToastUtil.show(R.string.network_is_unavailable);
            }
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (AppUtil.isNetworkAvailable(DesignerListActivity.this)) {
            // Resetting before the request makes onSuccess replace the list and rewrite the cache
            // rather than append.
            page = 1;
            initData();

        } else {
            refreshLayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }
}
