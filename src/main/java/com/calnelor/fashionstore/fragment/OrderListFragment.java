/*
 * Shows pages of OrderInfo items fetched from getOrders, using the user token, the status given to
 * the constructor and "products", under a pull-to-refresh layout. The first onResume while visible
 * starts autoRefresh, which leads the layout to call onRefresh. Later resumes, and each time the
 * page becomes visible, reload page 1 directly. initData replaces the list on page 1, appends
 * later pages and advances page, and onDestroy cancels the adapter's timers.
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
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.OrderListItemAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.List;

 @SuppressLint("ValidFragment")
 public class OrderListFragment extends BaseFragment implements View.OnClickListener,OnRefreshListener, OnLoadMoreListener {
     /**
      * Set by the constructor and sent unchanged as the status argument of getOrders.
      */
     private String status="";
     private RefreshLayout refreshLayout;
     private IRecyclerView recyclerView;
     private LinearLayout no_data_layout;
     private OrderListItemAdapter adapter;
     /**
      * False until the first onResume while visible. That resume goes through autoRefresh, and
      * later ones call initData directly.
      */
     private boolean firstload;
     @SuppressLint("ValidFragment")
     public OrderListFragment(String status) {
          this.status=status;
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.fragment_order_list);
         initView();
     }


     private void initView() {
         refreshLayout = (RefreshLayout)   contentView.findViewById(R.id.refreshLayout);
         refreshLayout.setOnRefreshListener(this);
         refreshLayout.setOnLoadMoreListener(this);
         recyclerView = (IRecyclerView) contentView.findViewById(R.id.irecyclerview);
         no_data_layout=(LinearLayout) contentView.findViewById(R.id.no_data_layout);
         recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
         adapter = new OrderListItemAdapter(getActivity());
         recyclerView.setIAdapter(adapter);
     }

     @Override
     public void onResume() {
         super.onResume();
         // Both isCreated and the visible hint must hold, so pager pages that are created but not
         // shown do not load on resume.
         if(isCreated && getUserVisibleHint()) {
             if (!firstload) {
                 firstload = true;
                 // autoRefresh shows the refresh header and calls onRefresh, which resets page to
                 // 1 and calls initData.
                 refreshLayout.autoRefresh();
             } else{
                 page = 1;
                 initData();
             }
         }

     }

     @Override
     public void setUserVisibleHint(boolean isVisibleToUser) {
         super.setUserVisibleHint(isVisibleToUser);
         // Becoming visible after creation reloads page 1, for example when switching back to this
         // tab.
         if (isCreated) {
             if (isVisibleToUser) {
                 page = 1;
                 initData();
             }

         }
     }


     // 初始化分页数据
     private int page = 1;
     private void initData() {
         if (!AppUtil.isNetworkAvailable(context)) {
             ToastUtil.show(getString(R.string.network_is_unavailable));
         } else {
             new RetroFitUtil<List<OrderInfo>>(context, RetroFactory.getIstance().getService()
                     .getOrders(UserInfoUtil.getUserToken(context),status,"products",String.valueOf(page))).request(new ResponseListener<List<OrderInfo>>() {
                 @Override
                 public void onSuccess(List<OrderInfo> o) {
                     if (o != null && o.size() > 0) {
                         no_data_layout.setVisibility(View.GONE);
                         // page is read when the reply arrives. A value of 1 replaces the list,
                         // and higher values append to it.
                         if(page==1) {
                             adapter.refresh(o);
                         }else{
                             adapter.add(o);
                         }
                         // After a page of results page moves on, for example from 1 to 2, so the
                         // next load-more asks for page 2.
                         page++;
                     } else {
                          // An empty page 1 empties the list and shows no_data_layout. An empty
                          // later page only shows a toast.
                          if(page==1){
                              no_data_layout.setVisibility(View.VISIBLE);
                              adapter.refresh(null);
                          }else{
                              ToastUtil.show("没有更多数据了...");
                          }
                     }
                     refreshLayout.finishRefresh();
                     refreshLayout.finishLoadMore();
                 }

                 @Override
                 public void onFail(int code) {
                     // A failed request does not advance page, so the next load asks for the same
                     // page again; both indicators are closed either way.
                     CustomProgress.dismiss();
                     refreshLayout.finishRefresh();
                     refreshLayout.finishLoadMore();
                 }
             });
         }
     }

     @Override
     public void onDestroy() {
         super.onDestroy();
        // Stops the adapter's timers so none keep running once the fragment is gone.
        adapter.cancelAllTimers();
     }

    @Override
     public void onClick(View v) {
         switch (v.getId()) {

         }
     }


     @Override
     public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
         // Load-more does nothing on an empty list. With items and a network it asks for the page
         // held in page.
         if (adapter.getItemCount() > 0) {
             if (AppUtil.isNetworkAvailable(getActivity())) {
                 initData();
             } else {
                 refreshlayout.finishLoadMore();
                 ToastUtil.show(R.string.network_is_unavailable);
             }
         }
     }


     @Override
     public void onRefresh(@NonNull RefreshLayout refreshlayout) {
         // Pull-to-refresh restarts from page 1. Without a network the header is closed and a
         // toast is shown.
         if (AppUtil.isNetworkAvailable(getActivity())) {
             page = 1;
             initData();
         } else {
             refreshlayout.finishRefresh();
             ToastUtil.show(getString(R.string.network_is_unavailable));
         }
     }
 }
