/*
 * Shows a paged, vertical list of ArticleInfo items requested with the fixed type "3". initView
 * wires the refresh and load-more callbacks, asks for the cached list and then starts a refresh.
 * onRefresh sets page back to 1 and onLoadMore keeps the current page. Both go through initData,
 * which replaces the list on page 1, appends on later pages and advances page only when a response
 * has items. A repeated tab click either scrolls to the top or, when already there, starts a
 * refresh.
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
import com.calnelor.fashionstore.adapter.VideoListItemAdapter;
import com.calnelor.fashionstore.entity.ArticleInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.List;

public class VideoListFragment extends BaseFragment implements View.OnClickListener, MainActivity.TabButtonClickListener,
        OnRefreshListener, OnLoadMoreListener {
    private IRecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    private VideoListItemAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Used both as the request's type argument and as the suffix of the cache key, so the cached
     * list and the fetched list always belong to the same type.
     */
    private String type = "3";
    /**
     * Next page to request. Example: after pages 1 and 2 both return items, page is 3, so the next
     * load-more asks for "3".
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_videolist);
        initView();
    }

    private void initView() {
        // contentView is filled by setContentView in onCreate, so initView must run after that
        // call.
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = contentView.findViewById(R.id.irecyclerview);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VideoListItemAdapter(getActivity());
        recyclerView.setIAdapter(adapter);
        // The cached list is requested before the first refresh so something is on screen while
        // page 1 loads. It is shown only while page 1 has not arrived, so it never replaces it.
        initCache();
        onRefresh(refreshLayout);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Paging only starts once the adapter holds items, either from the cache or from page 1;
        // with an empty list the load-more indicator is just closed.
        if(adapter.getItemCount()>0) {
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

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    private void initCache() {
        new GetListCacheTask<ArticleInfo>("article/getarticlelist" + type, ArticleInfo.class, new GetListCacheTask.ListCacheListener<ArticleInfo>() {
            @Override
            public void Result(List<ArticleInfo> result) {
                if (result != null && page == 1) {
                    adapter.refresh(result);
                }
            }
        }).execute();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (AppUtil.isNetworkAvailable(getActivity())) {
            // Resetting to 1 makes initData request the first page and makes onSuccess replace the
            // list instead of appending to it.
            page = 1;
            initData();
        } else {
            refreshLayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }

    private void initData() {
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            // The page number is sent as a string, together with the fixed arguments "0" and "".
            new RetroFitUtil<List<ArticleInfo>>(context, RetroFactory.getIstance().getService().getDailyNews(type, String.valueOf(page),"0","")).request(new ResponseListener<List<ArticleInfo>>() {
                @Override
                public void onSuccess(List<ArticleInfo> o) {
                    // A null or empty response leaves page unchanged, so the next load-more asks
                    // for the same page again; the toast appears only when paging past the first
                    // page.
                    if (o != null && o.size() > 0) {
                        if (page == 1) {
                            adapter.refresh(o);
                            // Only the first page is cached, under the same key that initCache
                            // reads.
                            new SetCaheTask(o, "article/getarticlelist" + type).execute();
                        } else {
                            adapter.addMore(o);
                        }
                        page++;
                    }else{
                        if(page>1){
                            ToastUtil.show("没有更多数据了...");
                        }
                    }
                    // The same callback serves both refresh and load-more, so both indicators are
                    // closed whichever one started the request.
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
    public void CurrTabClickEvent(int index) {
        // findFirstCompletelyVisibleItemPosition gives -1 for an empty list, which also leads to a
        // scroll. At position 0 the first child's top is checked as well: a top of 0 means the
        // list sits exactly at the top and a refresh starts, otherwise it finishes scrolling up.
        if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            recyclerView.smoothScrollToPosition(0);
        } else if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            View firstVisibleItemView = recyclerView.getChildAt(0);
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                refreshLayout.autoRefresh();
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }
}
