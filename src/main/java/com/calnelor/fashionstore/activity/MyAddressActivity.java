/*
 * Lists the user's addresses, first from a local cache read and then from a network request. The
 * network answer replaces the list and is written back under the same cache key. The intent's
 * "type" extra picks the title and is handed to the adapter. Pull to refresh and any return from
 * an activity started here run the request again; the add button opens EditAddressActivity this
 * way. The loaded flag stops a slow cache read from overwriting a newer network answer.
 */
package com.calnelor.fashionstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calnelor.fashionstore.CacheUtils.GetListCacheTask;
import com.calnelor.fashionstore.CacheUtils.SetCaheTask;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.MyAddressAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.AddressInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.List;

public class MyAddressActivity extends SwipeBackActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private RecyclerView recyclerView;
    private MyAddressAdapter adapter;
    private RefreshLayout refreshLayout;
    private Activity context;
    LinearLayout nodataview;
    /**
     * Defaults to 0; 1 gives the title "收货地址", any other value "地址管理".
     */
    int type;
    // Set by the first network answer, which a later cache read must not replace.
    boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlayout_list_layout);
        context = this;

        type = getIntent().getIntExtra("type", 0);

        if (type == 1) {
            setPageTitle("收货地址");
        } else {
            setPageTitle("地址管理");
        }

        // Views come first because the cache callback and the request callback both use the
        // adapter and refresh layout. The cache read starts before the request so a cached list
        // can show while the request runs.
        initView();

        initCache();

        getAddress();
    }


    private void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // The whole list arrives in one request, so load-more is off and onLoadMore does nothing.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        recyclerView = findViewById(R.id.irecyclerview);
        nodataview = (LinearLayout) findViewById(R.id.no_data_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MyAddressAdapter(this, type);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.add_address).setOnClickListener(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getAddress();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    //本地缓存
    private void initCache() {
        //查询本地缓存
        new GetListCacheTask<>("addresses" + UserInfoUtil.getUserName(), AddressInfo.class, new GetListCacheTask.ListCacheListener<AddressInfo>() {
            @Override
            public void Result(List<AddressInfo> list) {
                // A null or empty cached list, or one read after the network answer, leaves the
                // adapter as it is.
                if (list != null && !loaded) {
                    if (list != null && list.size() > 0) {
                        adapter.refresh(list);
                    }
                }
            }
        }).execute();

    }

    /**
     * 获取地址列表
     */
    private void getAddress() {
        // Offline: the pull-to-refresh ends as failed and whatever the cache showed stays on
        // screen.
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            refreshLayout.finishRefresh(false);
        } else {

            new RetroFitUtil<>(context, RetroFactory.getIstance()
                    .getService()
                    .getAddresses(UserInfoUtil.getUserToken(context)))
                    .request(new ResponseListener<List<AddressInfo>>() {
                        @Override
                        public void onSuccess(List<AddressInfo> list) {
                            CustomProgress.dismiss();
                            refreshLayout.finishRefresh();
                            // Set before the rest of the answer is handled, so a cache Result that
                            // arrives later is ignored.
                            loaded = true;

                            // A null or empty response empties the list and shows the no-data
                            // view; an empty one is cached too, so no deleted address comes back.
                            if (list != null) {
                                // The cache key is "addresses" plus the user name, the same key
                                // initCache reads, so each user has a separate cache.
                                new SetCaheTask(list, "addresses" + UserInfoUtil.getUserName()).execute();
                                if (list != null && list.size() > 0) {
                                    nodataview.setVisibility(View.GONE);
                                    adapter.refresh(list);
                                } else {
                                    nodataview.setVisibility(View.VISIBLE);
                                    adapter.refresh(null);
                                }
                            } else {
                                nodataview.setVisibility(View.VISIBLE);
                                adapter.refresh(null);
                            }
                        }

                        @Override
                        public void onFail(int code) {
                            // loaded stays false, so a cache read that finishes after a failed
                            // request can still fill the list.
                            refreshLayout.finishRefresh(false);
                            CustomProgress.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, so the list reloads after EditAddressActivity
        // whatever result it returns.
        getAddress();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_address:  //添加地址
                Intent intent = new Intent(this, EditAddressActivity.class);
                // Request code 101 is not checked on return; onActivityResult reloads for any
                // code.
                startActivityForResult(intent, 101);
                break;
            case R.id.cancel_button:
                finish();
                break;
            default:
                break;
        }
    }
}
