/*
 * Shows a vertical list of menu categories, first filled from a locally cached copy and then from
 * a server request, with pull-to-refresh but no load-more. initView wires the refresh layout,
 * recycler view and adapter, then starts the asynchronous cache read and the network request in
 * that order; both call adapter.refresh, so whichever delivers a usable list later decides what is
 * shown. A successful non-empty response is written back under the same cache key, built from
 * "appmenu/list" plus the type field. Tapping the tab again either scrolls back to the top or
 * starts a refresh, and the right-hand button opens the product list screen.
 */
package com.calnelor.fashionstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calnelor.fashionstore.CacheUtils.GetListCacheTask;
import com.calnelor.fashionstore.CacheUtils.SetCaheTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.adapter.CagegoryAdapter;
import com.calnelor.fashionstore.entity.CategoryInfo;
import com.calnelor.fashionstore.entity.Categorys;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.irecycleview.footer.LoadMoreFooterView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.List;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, MainActivity.TabButtonClickListener, OnRefreshListener {
    private CagegoryAdapter adapter;
    private IRecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    private LoadMoreFooterView loadMoreFooterView;

    RefreshLayout refreshLayout;

    /**
     * Sent as the menu-list request argument and appended to the cache key, so with "category" the
     * key is "appmenu/listcategory"; changing it changes both the request and the cache entry read
     * and written.
     */
    private String type = "category";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView because initView finds every view through contentView.
        setContentView(R.layout.fragment_category);
        initView();
    }

    private void initView() {

        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is offered; the whole category list comes from one request with
        // no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnRefreshListener(this);

        recyclerView = (IRecyclerView) contentView.findViewById(R.id.irecyclerview);
        contentView.findViewById(R.id.right_button_layout).setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        loadMoreFooterView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        adapter = new CagegoryAdapter(context);
        recyclerView.setIAdapter(adapter);

        initCache();

        initData();
    }

    private void initCache() {
        // A null or empty cached list leaves the adapter untouched, so the list stays blank until
        // the network answers.
        new GetListCacheTask<CategoryInfo>("appmenu/list" + type, CategoryInfo.class, new GetListCacheTask.ListCacheListener<CategoryInfo>() {
            @Override
            public void Result(List<CategoryInfo> result) {
                if (result != null && result.size() > 0) {
                    adapter.refresh(result);
                }
            }
        }).execute();
    }

    private void initData() {

        // With no network only a toast is shown and the refresh indicator is not finished here,
        // which is why onRefresh checks the network itself before calling this.
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            new RetroFitUtil<Categorys>(context, RetroFactory.getIstance().getService().getMenuList(type)).request(new ResponseListener<Categorys>() {
                @Override
                public void onSuccess(Categorys categorys) {
                    // Only a non-empty category list replaces the adapter and the cache, so an
                    // empty response keeps whatever the cache already showed.
                    if (categorys != null && categorys.getCategory() != null && categorys.getCategory().size() > 0) {
                        adapter.refresh(categorys.getCategory());

                        new SetCaheTask(categorys.getCategory(), "appmenu/list" + type).execute();
                    }
                    // Finishing the refresh on the success and the failure path stops the
                    // pull-down spinner once the request completes.
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                    refreshLayout.finishRefresh();
                }
            });
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_button_layout:
                Intent searchintent = new Intent();
                searchintent.setClass(getActivity(), ProductListActivity.class);
                startActivity(searchintent);
                break;
            default:
                break;
        }

    }

    /**
     * Reacts to a tab-button click from the main activity. If row 0 is not fully visible
     * (including the -1 returned when no row is), the list scrolls to the top; if row 0 is fully
     * visible, the next check decides between refreshing and scrolling.
     */
    @Override
    public void CurrTabClickEvent(int index) {
        if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            recyclerView.smoothScrollToPosition(0);
        } else if (recyclerView != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            View firstVisibleItemView = recyclerView.getChildAt(0);
            // A first child whose top is exactly 0 means the list is resting at the top, so a
            // second tap refreshes; any other offset just scrolls the remaining distance up.
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                refreshLayout.autoRefresh();
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (AppUtil.isNetworkAvailable(getActivity())) {
            initData();
        } else {
            refreshLayout.finishRefresh();
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }
}
