/*
 * Lists the products the user has collected, page by page, with pull-to-refresh and load-more, and
 * shows a cached copy of the first page while the network loads. initView registers this fragment
 * for both gestures, starts reading the "product/collect" cache and then calls autoRefresh, whose
 * onRefresh callback resets page to 1 and requests it. The page field ties the parts together:
 * initData sends it, a non-empty response advances it, the cache callback acts only while it is 1,
 * and only page 1 responses replace the adapter and are written back to the cache.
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
import com.calnelor.fashionstore.adapter.CollectProductsListItemAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.irecycleview.footer.LoadMoreFooterView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.List;

@SuppressLint("ValidFragment")
public class CollectProductListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private CollectProductsListItemAdapter adapter;
    private IRecyclerView recyclerView;
    private LinearLayout nodataView;
    /**
     * 1-based number of the page the next request asks for. Example: a fresh refresh loads page 1
     * and leaves 2, so the next load-more fetches page 2; an empty or failed response leaves it
     * unchanged.
     */
    private int page = 1;
    private LoadMoreFooterView loadMoreFooterView;
    private RefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is the same one the collected-articles list uses, and it must be set before
        // initView looks up views through contentView.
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
        loadMoreFooterView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        adapter = new CollectProductsListItemAdapter(getActivity());
        recyclerView.setIAdapter(adapter);
        initCache();
        // Called after the cache read starts so the spinner shows while page 1 is fetched through
        // onRefresh.
        refreshLayout.autoRefresh();

    }

    private void initCache() {
        new GetListCacheTask<ProductInfo>("product/collect", ProductInfo.class, new GetListCacheTask.ListCacheListener<ProductInfo>() {
            @Override
            public void Result(List<ProductInfo> result) {
                // Any non-null cached list, even an empty one, replaces the adapter content,
                // unless page 1 has arrived first.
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
        // A missing network yields only a toast; the callers check the network first and finish
        // their own indicators in that case.
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            // The request carries the user token and the page number converted to a string, and
            // the response is a plain list of products.
            new RetroFitUtil<List<ProductInfo>>(context, RetroFactory.getIstance().getService().getCollectProducts(UserInfoUtil.getUserToken(context), String.valueOf(page)))
                    .request(new ResponseListener<List<ProductInfo>>() {
                        @Override
                        public void onSuccess(List<ProductInfo> products) {
                            if (products != null && products.size() > 0) {
                                nodataView.setVisibility(View.GONE);
                                // Page 1 replaces the whole list and rewrites the cache; later
                                // pages are appended and never cached, so the cache holds at most
                                // the first page.
                                if (page == 1) {
                                    adapter.refresh(products);

                                    new SetCaheTask(products, "product/collect").execute();

                                } else {
                                    adapter.add(products);
                                }
                                // Advancing only here means a later page is requested only after
                                // the current one returned items.
                                page++;
                            } else {
                                // No items on page 1 means the list and its cache are emptied and
                                // the no-data view is shown. No items on a later page means the
                                // list is kept and a toast is shown.
                                if (page == 1) {
                                    nodataView.setVisibility(View.VISIBLE);
                                    adapter.refresh(null);
                                    new SetCaheTask(products, "product/collect").execute();
                                } else {
                                    ToastUtil.show("没有更多数据了...");
                                }

                            }

                            // The same callback answers pull-to-refresh and load-more, so both
                            // indicators are finished on the success and the failure path.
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
            // Without this reset a pull-down after paging would request the next page and append
            // it instead of reloading from the top.
            page = 1;
            initData();
        } else {
            refreshLayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more does nothing but stop its spinner while the adapter is empty. If cached rows
        // are shown while page is still 1, the request fetches page 1 and, when it returns items,
        // replaces those rows instead of appending.
        if (adapter.getItemCount() > 0) {
            if (AppUtil.isNetworkAvailable(getActivity())) {
                initData();
            } else {
                // The load-more spinner must be stopped here because initData would only show a
                // toast without finishing it.
                refreshLayout.finishLoadMore();
                ToastUtil.show(R.string.network_is_unavailable);
            }
        } else {
            refreshLayout.finishLoadMore();
        }
    }

}
