/*
 * Shows the user's collected articles as a paged list, backed by a cached copy of the first page.
 * initView registers this fragment for pull-to-refresh and load-more, starts an asynchronous cache
 * read and then calls autoRefresh, which reaches onRefresh to reset page to 1 and request it. The
 * page field is shared by every path: initData sends it, each non-empty response advances it, and
 * the cache callback fills the adapter only while it is still 1. Only page 1 responses are written
 * to the cache, under the key "article/collect".
 */
package com.calnelor.fashionstore.fragment;

import android.annotation.SuppressLint;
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
import com.calnelor.fashionstore.adapter.CollectArticleListItemAdapter;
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

@SuppressLint("ValidFragment")
public class CollectArticleListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private CollectArticleListItemAdapter adapter;
    private IRecyclerView recyclerView;
    private LinearLayout nodataView;
    /**
     * Number of the next page to request, starting at 1; reset by onRefresh and incremented after
     * each non-empty response. Example: after pages 1 and 2 have loaded it is 3.
     */
    private int page = 1;
    private RefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_collect_product_list);
        initView();
    }

    private void initView() {

        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        recyclerView = (IRecyclerView) contentView.findViewById(R.id.irecyclerview);
        nodataView = (LinearLayout) contentView.findViewById(R.id.no_data_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CollectArticleListItemAdapter(getActivity());
        recyclerView.setIAdapter(adapter);
        initCache();

        // autoRefresh shows the spinner and triggers onRefresh, which sets page to 1 and makes the
        // first request while the cache read runs alongside it.
        refreshLayout.autoRefresh();

    }


    private void initCache() {
        new GetListCacheTask<ArticleInfo>("article/collect", ArticleInfo.class, new GetListCacheTask.ListCacheListener<ArticleInfo>() {
            @Override
            public void Result(List<ArticleInfo> result) {
                // Once a non-empty page 1 has loaded, page is 2, so a cache read that finishes
                // later cannot overwrite network data; a non-null empty cached list still clears
                // the adapter while page is 1.
                if (result != null && page == 1) {
                    adapter.refresh(result);
                }
            }
        }).execute();
    }

    /**
     * 请求列表数据
     */
    private void initData() {
        // With no network only a toast appears; onRefresh and onLoadMore check the network first
        // and stop their own indicators.
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            // The user token and the current page number, sent as a string, select which collected
            // articles come back as a bare list.
            new RetroFitUtil<List<ArticleInfo>>(context, RetroFactory.getIstance().getService().getCollectArticle(UserInfoUtil.getUserToken(context), "", String.valueOf(page)))
                    .request(new ResponseListener<List<ArticleInfo>>() {
                        @Override
                        public void onSuccess(List<ArticleInfo> articles) {
                            if (articles != null && articles.size() > 0) {
                                nodataView.setVisibility(View.GONE);
                                // Page 1 replaces the list and is cached; later pages are appended
                                // without touching the cache.
                                if (page == 1) {
                                    adapter.refresh(articles);
                                    new SetCaheTask(articles, "article/collect").execute();

                                } else {
                                    adapter.add(articles);
                                }
                                // page advances only on a non-empty response, so an empty or
                                // failed load-more asks for the same page again next time.
                                page++;
                            } else {
                                // An empty first page empties the list and its cache and shows the
                                // no-data view. An empty later page only shows a toast.
                                if (page == 1) {
                                    nodataView.setVisibility(View.VISIBLE);
                                    adapter.refresh(null);
                                    new SetCaheTask(articles, "article/collect").execute();
                                } else {
                                    ToastUtil.show("没有更多数据了...");
                                }

                            }

                            // This callback serves both pull-to-refresh and load-more, so both
                            // indicators are finished whichever started the request.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onFail(int code) {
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
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (AppUtil.isNetworkAvailable(getActivity())) {
            // Resetting page makes the response take the replace-and-cache branch instead of
            // appending.
            page = 1;
            initData();
        } else {
            refreshLayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // An empty adapter has nothing to extend, so the spinner is just stopped. Example: if
        // cached rows are shown but page is still 1, a load-more fetches page 1 and, on success,
        // replaces those rows rather than appending.
        if (adapter.getItemCount() > 0) {
            if (AppUtil.isNetworkAvailable(getActivity())) {
                initData();
            } else {
                refreshLayout.finishLoadMore();
                ToastUtil.show(R.string.network_is_unavailable);
            }
        } else {
            refreshLayout.finishLoadMore();
        }
    }

}
