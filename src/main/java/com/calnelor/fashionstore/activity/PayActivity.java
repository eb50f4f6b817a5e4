/*
 * Lets the user pick WeChat or Alipay for the order named in the intent, fetches that method's
 * payment data from the server and hands it to PayHelper, with this activity as the
 * OrderPayListener whose payEvent handles the result code. onCheckedChanged keeps the two check
 * boxes mutually exclusive, and getPayType reads them when the submit area is tapped. On result
 * code 0 the order is fetched again before the user is sent to OrderInfoActivity. Leaving by the
 * system back key or the back button first asks for confirmation, and the "from" extra decides
 * where the user goes next.
 */
package com.calnelor.fashionstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.entity.StringResponse;
import com.calnelor.fashionstore.entity.WxOrderResponse;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.PayHelper.PayHelper;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

public class PayActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PayHelper.OrderPayListener {
    CheckBox checkbox_wx;
    CheckBox checkbox_ali;
    Activity context;
    /**
     * Order number from the "order" extra; it is sent in every server request here and forwarded
     * to OrderInfoActivity.
     */
    String orderNo;
    /**
     * Read from the "from" extra, 0 when absent; 1 makes a confirmed exit just finish, and any
     * other value opens OrderInfoActivity for the order.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        orderNo = getIntent().getStringExtra("order");
        fromType = getIntent().getIntExtra("from", 0);

        setContentView(R.layout.activity_pay_layout);
        // The back button uses the same confirmation dialog as the system back key.
        findViewById(R.id.back_button).setOnClickListener(this);
        setPageTitle("支付中心");
        initView();
    }

    private void initView() {
        checkbox_wx = (CheckBox) findViewById(R.id.checkbox_wx);
        checkbox_ali = (CheckBox) findViewById(R.id.checkbox_ali);

        findViewById(R.id.sub_layout).setOnClickListener(this);

        checkbox_wx.setOnCheckedChangeListener(this);
        checkbox_ali.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                showLogoutdialog();
                break;
            case R.id.sub_layout:
                // Nothing is requested if neither box is checked, because getPayType then returns
                // an empty string that matches neither branch in getPayinfo.
                getPayinfo(orderNo, getPayType());
                break;

            case R.id.account_info:
                Intent setintent = new Intent();
                setintent.setClass(this, UserSettingActivity.class);
                startActivity(setintent);
                break;
        }
    }

    /**
     * Alipay is tested first, so Alipay would win if both boxes were checked; onCheckedChanged
     * keeps that from happening once a box has been chosen.
     */
    private String getPayType() {
        String type = "";
        if (checkbox_ali.isChecked()) {
            type = "Alipay_App";
        } else if (checkbox_wx.isChecked()) {
            type = "Wechat_App";
        }

        return type;
    }

    private void getPayinfo(String id, String order_pay_type) {
        // Both payment paths need the server, so without a network the only result is a toast.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            if ("Alipay_App".equals(order_pay_type)) {
                // Requests the Alipay payment data for this order with the user's token; a null
                // response or a failure leaves the page as it is, with no message.
                new RetroFitUtil<StringResponse>(PayActivity.this, RetroFactory.getIstance().getService().getPayOrderInfo(UserInfoUtil.getUserToken(context), id, order_pay_type)).request(new ResponseListener<StringResponse>() {

                    @Override
                    public void onSuccess(StringResponse response) {
                        if (response != null) {
                            // Passing PayActivity.this as the listener routes the payment result
                            // to payEvent.
                            PayHelper.getInstance(context).aliPayOrder(response.getPayData(), PayActivity.this);
                        }
                    }

                    @Override
                    public void onFail(int code) {
                    }
                });
            } else if ("Wechat_App".equals(order_pay_type)) {

                IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                // WeChat payment is attempted only when the WeChat app is installed; otherwise the
                // server is not asked for order data at all.
                if (msgApi.isWXAppInstalled()) {

                    new RetroFitUtil<WxOrderResponse>(PayActivity.this, RetroFactory.getIstance().getService().getWXOrderInfo(UserInfoUtil.getUserToken(context), id, order_pay_type)).request(new ResponseListener<WxOrderResponse>() {

                        @Override
                        public void onSuccess(WxOrderResponse response) {
                            if (response != null) {
                                // This progress dialog is dismissed in payEvent, or in onDestroy
                                // if the activity goes away first.
                                CustomProgress.show(context);
                                PayHelper.getInstance(context).wxPayOrder(response.getPayData(), PayActivity.this);
                            }
                        }

                        @Override
                        public void onFail(int code) {
                        }
                    });

                } else {
                    ToastUtil.show("您没有安装微信");
                }
            }
        }
    }

    /**
     * 用于checkbox 点击事件只会 有一个被选中
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Calling setChecked on the other box fires this listener again with false, and that
        // nested call sees this box checked and does nothing. Example: with WeChat checked,
        // unchecking it finds Alipay unchecked and checks WeChat again, so one box stays selected
        // once either has been chosen.
        if (isChecked) {// 选择事件
            if (compoundButton.getId() == R.id.checkbox_wx) {// 微信
                checkbox_wx.setChecked(true);
                checkbox_ali.setChecked(false);
            } else {// 阿里
                checkbox_ali.setChecked(true);
                checkbox_wx.setChecked(false);
            }
        } else {// false
            if (compoundButton.getId() == R.id.checkbox_wx) {// 微信
                if (!checkbox_ali.isChecked()) {
                    checkbox_wx.setChecked(true);
                }
            } else {// 阿里
                if (!checkbox_wx.isChecked()) {
                    checkbox_ali.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        showLogoutdialog();
    }

    private void showLogoutdialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        // The "继续支付" button only closes the dialog and keeps the user on this page.
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // A fromType of 1 returns to the previous screen; any other value opens the order
                // details and finishes this page.
                if (fromType == 1) {
                    finish();
                } else {
                    gotoOrderInfoActivity();
                }
            }
        });
        content.setText("订单将会保留一段时间，请尽快支付");
        title.setText("确认要放弃支付?");
        cancel.setText("确认离开");
        ok.setText("继续支付"); 
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that may still be showing from the WeChat path, so it does not
        // outlive the activity.
        CustomProgress.dismiss();
    }

    /**
     * Calling finish after startActivity takes the pay page off the back stack, so going back from
     * the order details does not return here.
     */
    private void gotoOrderInfoActivity() {
        Intent intent = new Intent(PayActivity.this, OrderInfoActivity.class);
        intent.putExtra("order", orderNo);
        startActivity(intent);
        finish();
    }

    private void checkOrderState() {
        if (!AppUtil.isNetworkAvailable(PayActivity.this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            String payment_type = "";
            // Fetches the order with an empty payment type to read its status after a payment
            // result of 0.
            new RetroFitUtil<OrderInfo>(PayActivity.this, RetroFactory.getIstance().getService().getOrderInfo(UserInfoUtil.getUserToken(context), orderNo, payment_type)).request(new ResponseListener<OrderInfo>() {

                @Override
                public void onSuccess(OrderInfo response) {
                    CustomProgress.dismiss();
                    if (response != null) {
                        // Status "-1" gets a timeout notice. Every non-null response, and every
                        // failure, still moves on to the order details; a null response leaves the
                        // user on this page.
                        if ("-1".equals(response.getStatus())) {
                            ToastUtil.show("订单超时,已付款项将在1-5个工作内自动退回");
                            ToastUtil.show("订单超时,已付款项将在1-5个工作内自动退回");
                        }

                        gotoOrderInfoActivity();

                    }
                }

                @Override
                public void onFail(int code) {
                    gotoOrderInfoActivity();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void payEvent(int code) {
        // Only code 0 leads to the order check; any other code just closes the progress dialog and
        // leaves the user free to choose again.
        CustomProgress.dismiss();
        if (code == 0) {
            checkOrderState();
        }
    }

}
