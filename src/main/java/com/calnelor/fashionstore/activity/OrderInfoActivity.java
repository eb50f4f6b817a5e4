/*
 * Shows one order, whose id arrives as the intent extra "order", and reloads it from the server on
 * every resume. A successful load goes through refreshData, which fills the address, the first
 * logistics entry, the after-sale button, the product list and the footer. The numeric order
 * status decides which sections and buttons are visible. Status "1" starts a once-per-second
 * Handler countdown on the pay button; at zero it marks the order "-1" locally and redraws.
 * Buttons open payment, a cancel dialog, logistics or after-sale screens. initView must run before
 * any refresh, because it creates every view.
 */
package com.calnelor.fashionstore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.ProductOrderAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.AddressInfo;
import com.calnelor.fashionstore.entity.LogisticsResultInfo;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.entity.OrderServiceInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.List;

/**
 * @ClassName: OrderInfoActivity
 * @Description: 订单详情
 */
public class OrderInfoActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Logistics summary row in the header. Only statuses 4 and 5 show it, and tapping it opens
     * LogisticsActivity with the whole loaded order.
     */
    private View toplogisticsLayout;
    private View addresslayout;
    private TextView logistics_address;
    private TextView logistics_time;
    private TextView username;
    private TextView address;

    private TextView orderDate, payDate, cancel_time;

    private TextView orderNo;

    RelativeLayout serviceLayout;

    RelativeLayout cancel_time_layout, pay_time_layout;
    private TextView payType;
    private TextView allprice;
    private TextView price_freight;
    private TextView relea_text;
    private TextView releaprice;
    private IRecyclerView recyclerView;
    private ProductOrderAdapter adapter;
    private LinearLayout footerView, headerView;
    private LinearLayout topaddressLayout;
    /**
     * Order id from the intent. It is sent with the fetch, cancel, payment and after-sale
     * requests.
     */
    private String order;
    private Context context;
    /**
     * Last order loaded from the server. It stays null until the first successful response, and
     * the timer handler and click handlers read it.
     */
    OrderInfo orderInfo;
    /**
     * After-sale record of the loaded order, or null when there is none. It picks the service
     * button background and the screen that a service click opens.
     */
    OrderServiceInfo serviceinfo;
    private TextView bootom_price;
    private Button submit_button, cancel_button, service_button;
    RelativeLayout bootom_layout;

    /**
     * 支付过期倒计时
     */
    private long mTimer = 1800; //30分钟
    private final static int MSG_WHAT_EXPIRE_TIMER = 101;
    private final static int MSG_WHAT_CLOSE = 102;
    /**
     * Each MSG_WHAT_EXPIRE_TIMER tick reschedules itself one second later while time remains. As
     * long as initBottomInfo checks hasMessages before starting a tick, only one chain runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ((msg.what)) {
                case MSG_WHAT_EXPIRE_TIMER:
                    if (mTimer > 0) {
                        handler.sendEmptyMessageDelayed(MSG_WHAT_EXPIRE_TIMER, 1000);
                        submit_button.setText("付款 " + getExpireTime());
                    } else {
                        orderInfo.setStatus("-1");
                        refreshData();
                    }
                    break;
                case MSG_WHAT_CLOSE:
                    // Posted by submitOrder, so this screen closes shortly after the payment
                    // screen opens.
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_order_info_layout);
        // The id must be read before initData runs in onResume, because every request uses it.
        order = getIntent().getStringExtra("order");
        initView();
        setPageTitle("订单详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume makes the screen show the current state after returning from
        // payment or after-sale screens.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so that the handler no longer updates the button after the
        // activity is gone.
        handler.removeMessages(MSG_WHAT_EXPIRE_TIMER);
    }

    private void initView() {
        recyclerView = (IRecyclerView) findViewById(R.id.irecyclerview);
        //基本信息
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.confirm_order_header_view, null);
        topaddressLayout = (LinearLayout) headerView.findViewById(R.id.topaddress_layout);
        toplogisticsLayout = LayoutInflater.from(this).inflate(R.layout.order_info_logistics_header_layout, null);
        addresslayout = LayoutInflater.from(this).inflate(R.layout.confirm_order_address_header_layout, null);
        // The logistics row is added before the address, so it sits above it in the header.
        topaddressLayout.addView(toplogisticsLayout);
        topaddressLayout.addView(addresslayout);

        // The address is shown read-only here, so its change button is hidden.
        addresslayout.findViewById(R.id.gotoaddress_button).setVisibility(View.GONE);
        logistics_address = (TextView) toplogisticsLayout.findViewById(R.id.logistics_address);
        logistics_time = (TextView) toplogisticsLayout.findViewById(R.id.date);
        username = (TextView) addresslayout.findViewById(R.id.username);
        address = (TextView) addresslayout.findViewById(R.id.address);

        //底部详情
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_order_info_footer_layout, null);
        orderNo = (TextView) footerView.findViewById(R.id.oder_no);
        serviceLayout = (RelativeLayout) footerView.findViewById(R.id.service_layout);
        bootom_layout = (RelativeLayout) findViewById(R.id.bootom_layout);
        cancel_time_layout = (RelativeLayout) footerView.findViewById(R.id.cancel_time_layout);
        pay_time_layout = (RelativeLayout) footerView.findViewById(R.id.pay_time_layout);
        serviceLayout.setOnClickListener(this);
        orderDate = (TextView) footerView.findViewById(R.id.orde_time);
        payDate = (TextView) footerView.findViewById(R.id.pay_time);
        cancel_time = (TextView) footerView.findViewById(R.id.cancel_time);
        payType = (TextView) footerView.findViewById(R.id.pay_type);
        allprice = (TextView) footerView.findViewById(R.id.allprice);
        price_freight = (TextView) footerView.findViewById(R.id.freight);
        relea_text = (TextView) footerView.findViewById(R.id.relea_text);
        releaprice = (TextView) footerView.findViewById(R.id.relea_price);

        //底部按钮
        bootom_price = (TextView) findViewById(R.id.relea_price);
        submit_button = (Button) findViewById(R.id.submit_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        service_button = (Button) footerView.findViewById(R.id.service_button);
        submit_button.setOnClickListener(this);
        service_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        // Passes the loaded order, which is still null if tapped before the first response.
        toplogisticsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LogisticsActivity.class);
                intent.putExtra("info", orderInfo);
                context.startActivity(intent);
            }
        });

        // Header and footer go into the recycler itself, so they scroll together with the product
        // rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footerView);
        adapter = new ProductOrderAdapter(this, -1);
        recyclerView.setIAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the order only for result code 101 on request 1001; other results change
        // nothing.
        if (requestCode == 1001 && resultCode == 101) {
            initData();
        }
    }

    /**
     * Decrements mTimer before formatting, so each call uses up one second and must run exactly
     * once per tick. Example: mTimer 125 becomes 124, giving hour 0, min 2, sec 4 and the text
     * "02:04". At 3725 it becomes 3724, giving "1:02:04".
     */
    private String getExpireTime() {
        mTimer--;
        long gMinute = 60;
        long hour = (mTimer / gMinute / gMinute) % 60;
        long min = (mTimer / gMinute) % 60;
        long sec = mTimer % gMinute;
        String sss;
        if (sec >= 0 && sec < 10) {
            sss = "0" + sec;
        } else {
            sss = String.valueOf(sec);
        }
        String mms;
        if (min >= 0 && min < 10) {
            mms = "0" + min;
        } else {
            mms = String.valueOf(min);
        }
        // Hours appear only when nonzero; otherwise the text is minutes and seconds, both padded
        // to two digits.
        if (hour > 0) {
            return hour + ":" + mms + ":" + sss;
        } else {
            if (min >= 0) {
                return mms + ":" + sss;
            } else {
                return sss;
            }
        }
    }

    /**
     * 底部显示订单信息
     */
    private void initBottomInfo() {
        // orderNo is only null before initView, so this guard skips rendering until the views
        // exist.
        if (orderNo != null) {
            orderNo.setText(orderInfo.getOrder_no());
            orderDate.setText(orderInfo.getCreated_at());
            releaprice.setText("¥" + orderInfo.getOrder_amount_total());
            relea_text.setText("合计");
            // Only an order awaiting payment keeps its countdown running.
            if (!"1".equals(orderInfo.getStatus())) {
                handler.removeMessages(MSG_WHAT_EXPIRE_TIMER);
            }
            // The status must be numeric text. Statuses other than 1, 3, 4, 5 and -1 leave every
            // visibility as the previous render set it.
            switch (Integer.parseInt(orderInfo.getStatus())) {
                case 1://待付款
                    bootom_layout.setVisibility(View.VISIBLE);
                    toplogisticsLayout.setVisibility(View.GONE);
                    cancel_time_layout.setVisibility(View.GONE);
                    serviceLayout.setVisibility(View.GONE);
                    payType.setText("未选择");
                    pay_time_layout.setVisibility(View.GONE);
                    bootom_price.setVisibility(View.VISIBLE);
                    submit_button.setVisibility(View.VISIBLE);
                    cancel_button.setVisibility(View.VISIBLE);
                    bootom_price.setText("¥" + orderInfo.getOrder_amount_total());
                    //可支付的倒计时处理
                    submit_button.setText("付款 ");
                    // Restarts the countdown from the server's expire_date on every refresh, so
                    // the seconds left match the server after each reload.
                    mTimer = Long.parseLong(orderInfo.getExpire_date());
                    // onResume triggers another refresh while ticks are still pending; this check
                    // keeps the countdown from speeding up with a second tick chain.
                    if (!handler.hasMessages(MSG_WHAT_EXPIRE_TIMER)) {
                        handler.sendEmptyMessage(MSG_WHAT_EXPIRE_TIMER);
                    }
                    break;
                // Paid but not yet shipped, going by the list screen's label for "3". Cancelling
                // is still offered, while the pay button and bottom price are hidden.
                case 3:
                    bootom_layout.setVisibility(View.VISIBLE);
                    toplogisticsLayout.setVisibility(View.GONE);
                    cancel_time_layout.setVisibility(View.GONE);
                    serviceLayout.setVisibility(View.GONE);
                    bootom_price.setVisibility(View.GONE);
                    submit_button.setVisibility(View.GONE);
                    cancel_button.setVisibility(View.VISIBLE);
                    pay_time_layout.setVisibility(View.VISIBLE);
                    payDate.setText(orderInfo.getPay_at());
                    payType.setText(getPayChannel(orderInfo.getPay_channel()));
                    break;
                case 4:
                    bootom_layout.setVisibility(View.GONE);
                    pay_time_layout.setVisibility(View.VISIBLE);
                    payDate.setText(orderInfo.getPay_at());
                    payType.setText(getPayChannel(orderInfo.getPay_channel()));
                    cancel_time_layout.setVisibility(View.GONE);
                    toplogisticsLayout.setVisibility(View.VISIBLE);
                    serviceLayout.setVisibility(View.GONE);
                    break;
                // Same as status 4, except that the after-sale entry in the footer is visible.
                case 5:
                    bootom_layout.setVisibility(View.GONE);
                    pay_time_layout.setVisibility(View.VISIBLE);
                    payDate.setText(orderInfo.getPay_at());
                    payType.setText(getPayChannel(orderInfo.getPay_channel()));
                    cancel_time_layout.setVisibility(View.GONE);
                    toplogisticsLayout.setVisibility(View.VISIBLE);
                    serviceLayout.setVisibility(View.VISIBLE);
                    break;
                // Cancelled, including orders expired by the local countdown. The cancel time
                // replaces the pay time.
                case -1:
                    bootom_layout.setVisibility(View.GONE);
                    toplogisticsLayout.setVisibility(View.GONE);
                    cancel_time_layout.setVisibility(View.VISIBLE);
                    pay_time_layout.setVisibility(View.GONE);
                    payType.setText(getPayChannel(orderInfo.getPay_channel()));
                    serviceLayout.setVisibility(View.GONE);
                    cancel_time.setText(orderInfo.getCancel_at());
                    break;
            }
            allprice.setText("¥" + orderInfo.getProduct_amount_total());
            price_freight.setText("+ ¥" + orderInfo.getLogistics_fee());
            allprice.setText("¥" + orderInfo.getProduct_amount_total());
            releaprice.setText("¥" + orderInfo.getOrder_amount_total());
        }

    }

    private String getPayChannel(String payChannel) {
        // Null or empty gives "未选择", "alipay" gives "支付宝", and any other non-empty value is shown
        // as "微信支付".
        return TextUtils.isEmpty(payChannel) ? "未选择" : (payChannel.equals("alipay") ? "支付宝" : "微信支付");
    }

    /**
     * 收货地址
     */
    private void initAddress(AddressInfo info) {
        // Parts are joined with no separator, so a null part appears as the text "null".
        address.setText(info.getProvince() + info.getCity() + info.getDistrict() + info.getAddress());
        username.setText(info.getContact_name() + "  " + info.getContact_phone());
    }

    /**
     * 物流信息
     */
    private void initLogistics() {
        // refreshData checks that each level of this chain is non-null before calling. Only the
        // first entry of the list is displayed.
        List<LogisticsResultInfo> infos = orderInfo.getOrderLogistics().getData().getLogistics_result();
        if (infos.size() > 0) {
            LogisticsResultInfo info = infos.get(0);
            if (info != null) {
                logistics_address.setText(info.getContext());
                logistics_time.setText(info.getTime());
            }
        } else {
            logistics_address.setText("暂无物流信息");
        }
    }

    private void initAfterService() {
        // The background shows whether an after-sale request already exists for this order.
        if (serviceinfo != null) {
            service_button.setBackgroundResource(R.drawable.search_order_after_service_background);
        } else {
            service_button.setBackgroundResource(R.drawable.order_service);
        }
    }

    /**
     * 获取信息
     */
    private void initData() {
        // When offline, the previously shown data stays on screen and only a toast appears.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        }
        CustomProgress.show(context);
        // The include list asks the server to embed products, logistics and after-sale data, which
        // refreshData reads.
        new RetroFitUtil<OrderInfo>(this, RetroFactory.getIstance().getService().getOrderInfo(UserInfoUtil.getUserToken(context), order, "products,orderArtificial,orderLogistics,orderArtificial"))
                .request(new ResponseListener<OrderInfo>() {
                    @Override
                    public void onSuccess(OrderInfo info) {
                        CustomProgress.dismiss();
                        // A null body keeps the previous order and skips rendering.
                        if (info != null) {
                            orderInfo = info;
                            refreshData();
                        }
                    }

                    @Override
                    public void onFail(int type) {
                        CustomProgress.dismiss();
                    }
                });
    }

    /**
     * Requires orderInfo to be non-null. Each section is guarded, so missing nested data only
     * skips that part.
     */
    private void refreshData() {
        //收货地址
        if (orderInfo.getAddress() != null) {
            initAddress(orderInfo.getAddress());
        }
        //物流信息
        if (orderInfo.getOrderLogistics() != null && orderInfo.getOrderLogistics().getData() != null &&
                orderInfo.getOrderLogistics().getData().getLogistics_result() != null) {
            initLogistics();
        }

        //售后信息
        if (orderInfo.getOrderArtificial() != null && orderInfo.getOrderArtificial().getData() != null) {
            serviceinfo = orderInfo.getOrderArtificial().getData();
            initAfterService();
        } else {
            // Cleared when absent so that a record from an earlier load does not keep steering the
            // service button.
            serviceinfo = null;
            initAfterService();
        }

        //商品信息
        if (orderInfo.getProducts() != null && orderInfo.getProducts().getData() != null && orderInfo.getProducts().getData().size() > 0) {
            adapter.refresh(orderInfo.getProducts().getData());
            footerView.setVisibility(View.VISIBLE);
            initBottomInfo();
        } else {
            footerView.setVisibility(View.INVISIBLE);
        }
    }


    private void showCancelOrderDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_fragment_layout, null); //获取自定义布局
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        TextView content = (TextView) layout.findViewById(R.id.dialog_content);
        // Confirming sends the cancel request and closes the dialog at once, without waiting for
        // the response.
        layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelOrder();
                dialog.cancel();
            }
        });
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        content.setText("确认取消此订单?");
        dialog.show();
    }

    /**
     * A successful cancel closes this screen. A failure only hides the progress, and the order
     * keeps its status.
     */
    private void cancelOrder() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        }
        CustomProgress.show(context);
        new RetroFitUtil<String>(this, RetroFactory.getIstance().getService().cancelOrderInfo(UserInfoUtil.getUserToken(context), order))
                .request(new ResponseListener<String>() {
                    @Override
                    public void onSuccess(String info) {

                        // The extra notice is shown only when the order's loaded status is "3".
                        if ("3".equals(orderInfo.getStatus())) {
                            ToastUtil.show(getString(R.string.str_cancel_order_des));
                        }
                        CustomProgress.dismiss();
                        finish();
                    }

                    @Override
                    public void onFail(int type) {
                        CustomProgress.dismiss();
                    }
                });
    }

    /**
     * Opens PayActivity for this order, then posts MSG_WHAT_CLOSE so this screen finishes 800 ms
     * later. The order screen is therefore not on the stack after paying.
     */
    private void submitOrder() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            Intent payIntent = new Intent();
            payIntent.setClass(context, PayActivity.class);
            payIntent.putExtra("order", order);
            startActivity(payIntent);
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            handler.sendEmptyMessageDelayed(MSG_WHAT_CLOSE, 800);
        }
    }

    public void onBackPressed() {
        // The video player gets the back press first; the activity handles it only when the player
        // does not.
        if (!JzvdStd.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any video player when the screen leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public void onClick(View view) {
        Intent serviceIntent;
        switch (view.getId()) {
            case R.id.submit_button:
                submitOrder();
                break;
            case R.id.cancel_button:
                showCancelOrderDialog();
                break;
            // The footer row and the button share one action: an existing after-sale record opens
            // its result screen with that record, otherwise the request form opens with the order
            // id.
            case R.id.service_layout:
            case R.id.service_button:
                serviceIntent = new Intent();
                if (serviceinfo != null) {
                    serviceIntent.setClass(context, SubOrderServiceSuccessActivity.class);
                    serviceIntent.putExtra("order", serviceinfo);
                } else {
                    serviceIntent.setClass(context, AfterSaleServiceActivity.class);
                    serviceIntent.putExtra("order", order);
                }
                startActivity(serviceIntent);
                break;
        }
    }
}
