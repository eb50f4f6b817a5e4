/*
 * Shows the user's after-sale service records page by page. Pull to refresh resets the page
 * counter to 1 and replaces the list. Load-more requests the next page and appends it, and both go
 * through initData. The page counter moves on only after a non-empty answer, so an empty or failed
 * request leaves the same page to be asked for next time. The refresh indicator is switched on in
 * a runnable posted after creation.
 */
package com.calnelor.fashionstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.OrderServiceListItemAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.OrderServiceInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.irecycleview.OnLoadMoreListener;
import com.calnelor.fashionstore.irecycleview.OnRefreshListener;
import com.calnelor.fashionstore.irecycleview.footer.LoadMoreFooterView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.List;

public class OrderAfterServiceListActivity extends SwipeBackActivity implements OnRefreshListener , View.OnClickListener, OnLoadMoreListener {
    private OrderServiceListItemAdapter adapter;
    /**
     * Next page to request, starting at 1. Example: a refresh loads page 1 and leaves 2; a
     * load-more gets page 2 and leaves 3; an empty page 3 leaves page at 3 and shows "没有更多数据了...".
     */
    private int page = 1;
    private IRecyclerView recyclerView;
    private LoadMoreFooterView loadMoreFooterView;
    private LinearLayout nodataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_after_service_list);
        initView();
        setPageTitle("售后中心");

    }

    private void initView() {

        recyclerView = findViewById(R.id.irecyclerview);
        nodataLayout = findViewById(R.id.no_data_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        loadMoreFooterView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        adapter = new OrderServiceListItemAdapter(this);
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        // Posted to the view's queue so the refreshing state is set after onCreate has finished.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });

    }


    @Override
    public void onLoadMore() {
        // No request while the footer refuses to load more or while the list is empty, so
        // load-more never asks for a later page before page 1 has filled the list.
        if (!loadMoreFooterView.canLoadMore() || adapter.getItemCount() <= 0) {
            return;
        }
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);

        // Offline: the footer is hidden again and page keeps its value.
        if (AppUtil.isNetworkAvailable(this)) {
            initData();
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                }
            });
            ToastUtil.show(R.string.network_is_unavailable);
        }
    }

    @Override
    public void onRefresh() {
        // Clears any footer status left by a load-more before the first page is reloaded.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        if (AppUtil.isNetworkAvailable(this)) {
            // Reset only when online; offline, page keeps its value and the spinner stops after a
            // one-second delay.
            page = 1;
            initData();
        } else {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(false);
                }
            }, 1000);

            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }


    /**
     * 请求接口 加载数据
     */
    private void initData() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {

            new RetroFitUtil<>(OrderAfterServiceListActivity.this, RetroFactory.getIstance()
                    .getService()
                    .getOrderServiceList(UserInfoUtil.getUserToken(this), String.valueOf(page), "order.products"))
                    .request(new ResponseListener<List<OrderServiceInfo>>() {
                        @Override
                        public void onSuccess(List<OrderServiceInfo> list) {
                            // A non-empty answer replaces the list on page 1, is appended on a
                            // later page, and advances page. An empty answer shows the no-data
                            // view on page 1 and a toast on a later page.
                            if (list != null && list.size() > 0) {
                                //刷新数据
                                if (page == 1) {
                                    nodataLayout.setVisibility(View.GONE);
                                    adapter.refresh(list);
                                } else {
                                //加载数据
                                    adapter.add(list);
                                }
                                page++;
                            } else {
                                if (page == 1) {
                                    nodataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtil.show("没有更多数据了...");
                                }
                            }
                            // Both indicators are reset whatever the answer, since either a
                            // refresh or a load-more may have started this request.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                                    recyclerView.setRefreshing(false);
                                }
                            });
                        }

                        @Override
                        public void onFail(int code) {
                            // page is left unchanged, so the next load-more asks for the same page
                            // again.
                            CustomProgress.dismiss();
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                                    recyclerView.setRefreshing(false);
                                }
                            });
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }
}
