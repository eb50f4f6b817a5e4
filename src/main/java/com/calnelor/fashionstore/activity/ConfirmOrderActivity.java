/*
 * Shows the order confirmation screen: it loads an order preview and the user's addresses, works
 * out the amount due including freight, and submits the order. onCreate reads the "order"
 * parameters and the "shops" map from the intent. It then starts two requests, initData for the
 * preview and getAddress for the addresses, and their replies may arrive in either order. The
 * fields info, orderInfo, price and freight are shared by all callbacks. Each time the address
 * changes, getFreightPrices resets the totals and asks for freight once per shop. Submitting sends
 * the preview's order number with the chosen address id, opens PayActivity and finishes this
 * screen shortly after.
 */
package com.calnelor.fashionstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.ProductOrderAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.AddressInfo;
import com.calnelor.fashionstore.entity.MapIntent;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.entity.StringResponse;
import com.calnelor.fashionstore.fragment.ShopCarFragment;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面
 */
public class ConfirmOrderActivity extends SwipeBackActivity implements View.OnClickListener {
    private Context context;
    /**
     * Request parameters for the order preview, unwrapped from the "order" extra; this stays null
     * when the extra is absent and is passed to getOrder as it is.
     */
    private Map<String,String> order;
    /**
     * Only the keys are read: each key is a shop id that gets its own freight request in
     * getFreightPrices, so this map must be present whenever an address is set.
     */
    private Map<String,String> shopsid;
    /**
     * Set only when the preview reply holds at least one product; submitOrder refuses to send
     * while it is null.
     */
    OrderInfo orderInfo;
    private IRecyclerView recyclerView;
    RefreshLayout refreshLayout;
    private LinearLayout headerView;
    private LinearLayout footerView;
    private LinearLayout topaddressLayout;
    /**
     * This view and addresslayout are alternatives, and initAddress places exactly one of them
     * into topaddressLayout.
     */
    private View unaddresslayout;
    private View addresslayout;
    /**
     * price is the amount shown in the bottom bar and freight is the running sum of freight
     * replies for the current address; getFreightPrices resets both.
     */
    private BigDecimal price;
    private BigDecimal freight;
    private TextView username;
    private TextView address;
    private TextView allprice;
    private TextView price_freight;
    private TextView releaprice;
    private Button submit_button;
    /**
     * The chosen delivery address, null until the address list or a picker returns one; freight
     * replies are matched against it by reference.
     */
    private  AddressInfo info;
    private ProductOrderAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_confirm_order_layout);
        MapIntent orderMap = (MapIntent) getIntent().getSerializableExtra("order");
        if (orderMap != null){
            order = orderMap.getMap();
        }
        shopsid = (Map<String, String>) getIntent().getSerializableExtra("shops");
        initView();
        // initData and getAddress run at the same time, which is why both initPrice and the
        // freight callback add into price.
        initData();
        getAddress();
        setPageTitle("确认订单");
    }
    /**
     * Example: with an order total of 100 and two shops replying 8 and 12, price becomes 108 and
     * then 120, and freight ends at 20.
     */
    private void getFreightPrices(){
        freight = new BigDecimal("0");
        // Before the preview has arrived, price starts at zero, and initPrice later rebuilds it
        // from the order total plus the freight gathered so far.
        if (orderInfo != null &&!TextUtils.isEmpty(orderInfo.getProduct_amount_total())){
            price = new BigDecimal(orderInfo.getOrder_amount_total());
        }else {
            price = new BigDecimal("0");
        }
        for (String shopid:shopsid.keySet()) {
            // Needs info to be non-null; only the province of the address is sent with each shop
            // id.
            getFreight(shopid,info.getProvince());
        }
    }
    private void initView() {
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        recyclerView = (IRecyclerView) findViewById(R.id.irecyclerview);
        // The header is inflated with no parent, and its topaddress_layout slot holds whichever
        // address view initAddress picks.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.confirm_order_header_view,null);
        topaddressLayout = (LinearLayout) headerView.findViewById(R.id.topaddress_layout);
        unaddresslayout = LayoutInflater.from(this).inflate(R.layout.confirm_order_unaddress_header_layout,null);
        addresslayout = LayoutInflater.from(this).inflate(R.layout.confirm_order_address_header_layout,null);
        username = (TextView)addresslayout.findViewById(R.id.username);
        address = (TextView)addresslayout.findViewById(R.id.address);
        submit_button = (Button)findViewById(R.id.submit_button);
        submit_button.setOnClickListener(this);
        // Request code 101 opens the editor for a new address and 102 opens the address list;
        // onActivityResult treats both results the same way.
        unaddresslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, EditAddressActivity.class);
                startActivityForResult(intent,101);
            }
        });
        addresslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MyAddressActivity.class);
                intent.putExtra("type",1);
                startActivityForResult(intent,102);
            }
        });



        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.confirm_order_address_footer_layout,null);
        allprice = (TextView)footerView.findViewById(R.id.price);
        price_freight = (TextView)footerView.findViewById(R.id.price_wuliu);
        // Unlike the footer labels, this label sits in the activity layout and shows the full
        // amount due.
        releaprice =(TextView)findViewById(R.id.relea_price);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footerView);
        adapter = new ProductOrderAdapter(this,-1);
        recyclerView.setIAdapter(adapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from either picker is handled; a cancelled pick leaves the address and
        // the totals as they were.
        if ((requestCode == 102 && resultCode == RESULT_OK) || (requestCode == 101 && resultCode == RESULT_OK)){
            if (data != null){
                info = (AddressInfo) data.getSerializableExtra("address");
                initAddress();
            }
            // This runs even when data is null, so the totals are recomputed for the address that
            // was already chosen.
            getFreightPrices();
        }
    }
    /**
     * Clears the slot first so the two header views never appear together, then shows either the
     * filled address or the placeholder that opens the editor.
     */
    private void initAddress(){
        topaddressLayout.removeAllViews();
        if (info != null){
            topaddressLayout.addView(addresslayout);

            // The parts are joined with no separator between them.
            address.setText(info.getProvince()+info.getCity()+info.getDistrict()+info.getAddress());
            username.setText(info.getContact_name()+"  "+info.getContact_phone());

        }else {
            topaddressLayout.addView(unaddresslayout);
        }

    }
    /**
     * The footer shows the product total, while the bottom bar and price start from the order
     * total plus any freight whose reply came first. Later freight is added on top of price.
     */
    private void initPrice(){
        // The footer shows the product total as received, while price starts from the order total.
        allprice.setText("¥"+orderInfo.getProduct_amount_total());
        price = new BigDecimal(orderInfo.getOrder_amount_total());
        // freight is null only if getFreightPrices has not run yet, meaning no address had arrived
        // before the preview.
        if (freight != null) {
            price = price.add(freight);
        }
        releaprice.setText("¥"+ String.valueOf(price));
    }
        private void getAddress(){
            if (!AppUtil.isNetworkAvailable(context)){
                ToastUtil.show(getString(R.string.network_is_unavailable));
            }else {
                new RetroFitUtil<>(context,RetroFactory.getIstance().getService().getAddresses(UserInfoUtil.getUserToken(context))).request(new ResponseListener<List<AddressInfo>>() {
                    @Override
                    public void onSuccess(List<AddressInfo> result) {
                        if (result != null && result.size() >0){
                            // Only the first address in the list is used as the default.
                            info = result.get(0);

                            getFreightPrices();

                        }

                        // This runs even for an empty list, so the placeholder is shown when the
                        // user has no address.
                        initAddress();


                    }

                    @Override
                    public void onFail(int code) {
                        // No address read: the header offers to add one.
                        initAddress();
                    }
                });

            }
        }
    //初始化数据
    private void initData(){
        if (!AppUtil.isNetworkAvailable(this)){
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
        else {
            // The progress dialog is dismissed in both callbacks.
            CustomProgress.show(context);
            new RetroFitUtil<>(this,RetroFactory.getIstance().getService().getOrder(UserInfoUtil.getUserToken(context),order,"products")).request(new ResponseListener<OrderInfo>() {
                @Override
                public void onSuccess(OrderInfo result) {
                    CustomProgress.dismiss();
                    if (result != null){
                        // With no products, orderInfo stays null and the footer is hidden, so
                        // submitOrder will refuse to send.
                        if (result.getProducts() != null && result.getProducts().getData() != null && result.getProducts().getData().size() > 0){
                            orderInfo = result;
                            adapter.refresh(result.getProducts().getData());
                            footerView.setVisibility(View.VISIBLE);
                            initPrice();
                        }else {
                            footerView.setVisibility(View.INVISIBLE);
                        }

                    }
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                }
            });
        }
    }
    //获取运费
    private void getFreight(String shopid,String province){
        if (!AppUtil.isNetworkAvailable(this)){
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
        else {
            // Captures the address this request was made for; the reply is applied only if info
            // still holds that same object.
            final AddressInfo requestedAddress = info;
            new RetroFitUtil<>(this,RetroFactory.getIstance().getService().getFreight(UserInfoUtil.getUserToken(context),shopid,province)).request(new ResponseListener<StringResponse>() {
                @Override
                public void onSuccess(StringResponse result) {
                    // A reply for an address no longer chosen is dropped: the totals were reset.
                    if (result != null && result.getFreight() != null && requestedAddress == info){
                        // The freight string is parsed into a BigDecimal and added to both running
                        // sums, and both labels are refreshed.
                        freight = freight.add(new BigDecimal(result.getFreight()));
                        price = price.add(new BigDecimal(result.getFreight()));
                        releaprice.setText("¥"+ String.valueOf(price));
                        price_freight.setText("+ ¥"+String.valueOf(freight));

                    }
                }

                @Override
                public void onFail(int code) {
                    // Any freight failure closes the whole confirmation screen.
                    finish();
                    CustomProgress.dismiss();
                }
            });
        }
    }
    //提交订单
    private void submitOrder(){
        if (!AppUtil.isNetworkAvailable(this)){
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
        else if (info == null){
            ToastUtil.show("请填写收货地址");
        }
        else if (orderInfo == null){
            ToastUtil.show(getString(R.string.shop_no_select_str));
        }
        else {
            CustomProgress.show(context);
            // Only the preview's order number and the address id are submitted; the pay screen is
            // then opened with the order number from the reply.
            new RetroFitUtil<>(this,RetroFactory.getIstance().getService().SubmitOrder(UserInfoUtil.getUserToken(context),orderInfo.getOrder_no(),info.getId())).request(new ResponseListener<OrderInfo>() {
                @Override
                public void onSuccess(OrderInfo result) {
                    CustomProgress.dismiss();
                    if (result != null && result.getOrder_no() != null){
                        Intent payIntent = new Intent();
                        payIntent.setClass(context,PayActivity.class);
                        payIntent.putExtra("order",result.getOrder_no());
                        startActivity(payIntent);
                        // The cart's shared selection is cleared only after a successful submit
                        // that returned an order number.
                        ShopCarFragment.selectedMap.clear();
                        overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_bottom);
                        // This screen stays open for 800 ms behind the pay screen, then
                        // finishRunnable closes it.
                        handler.postDelayed(finishRunnable,800);
                    }

                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                }
            });
        }
    }
    /**
     * Created on the UI thread during construction, so finishRunnable runs on the main looper.
     */
    Handler handler = new Handler();
    /**
     * Posted by submitOrder; it closes only this activity.
     */
    final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    @Override
    public void onClick(View view) {
        // Only the submit button routes here, because the address views have their own listeners.
        switch (view.getId()) {
            case R.id.submit_button:
                submitOrder();
                break;
            default:
                break;
        }
    }

}
