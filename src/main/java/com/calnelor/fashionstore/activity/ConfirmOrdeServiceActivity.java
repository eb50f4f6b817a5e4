/*
 * Collects an after-sale request for one order and submits it. The order id and request type come
 * from the launching intent; type is 1 to 3 from the after-sale menu and defaults to 1. Each
 * onResume reloads the order's products into the list and refetches the reason texts. The user
 * picks a reason from a bottom popup, then enters phone and description in the list footer. A
 * successful submit opens SubOrderServiceSuccessActivity, and its RESULT_OK is passed back to the
 * caller before this screen closes.
 */
package com.calnelor.fashionstore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.ProductOrderAdapter;
import com.calnelor.fashionstore.adapter.SelectReturnProductServiceAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.entity.OrderServiceInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrdeServiceActivity extends SwipeBackActivity implements View.OnClickListener {
    private IRecyclerView recyclerView;
    private LinearLayout headerView;
    private LinearLayout footerView;
    private String order;

    private TextView select_case, orderNo;
    private EditText editPhone, desedit;
    private TextView return_case;

    private InputMethodManager inputMethodManager;
    private Button submit_button;
    private Context context;
    /**
     * Holds the reason texts from the server. Popup rows and item clicks read them by position, so
     * the list stays empty until getQuestions succeeds.
     */
    private ArrayList<String> list = new ArrayList<>();
    private ProductOrderAdapter adapter;
    private int type;
    private String desStr;
    private String phone;
    /**
     * The index of the chosen reason in list. This index, not the reason text, is what submit
     * sends to the server.
     */
    private int reason_type_position;
    /**
     * The displayed reason text. submit uses it only to check that a reason was picked.
     */
    private String reason_type;
    /**
     * Set only when the loaded order has at least one product.
     */
    OrderInfo orderInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_confirm_order_info_layout);
        order = getIntent().getStringExtra("order");
        type = getIntent().getIntExtra("type", 1);
        initView();
        setPageTitle("售后服务");
        // orderNo belongs to the header view, so initView must run before this line.
        orderNo.setText("订单号: " + order);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so returning from another screen refreshes the
        // products and the reason list.
        initData();
        getQuestions();
    }

    private void initView() {
        recyclerView = findViewById(R.id.irecyclerview);
        // Header and footer are inflated without a parent and handed to the IRecyclerView. Their
        // child views must therefore be found through them rather than through the activity.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.confirm_order_header_view, null);
        orderNo = headerView.findViewById(R.id.top_no);
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_confirm_order_service_footer_layout, null);
        select_case = footerView.findViewById(R.id.return_select);
        return_case = footerView.findViewById(R.id.return_case);
        editPhone = footerView.findViewById(R.id.et_phone);
        desedit = footerView.findViewById(R.id.et_input_more);
        select_case.setOnClickListener(this);
        // The submit button is in the activity layout, outside the list, so it is looked up on the
        // activity itself.
        submit_button = findViewById(R.id.submit_button);
        submit_button.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footerView);
        adapter = new ProductOrderAdapter(this, -1);
        recyclerView.setIAdapter(adapter);

    }

    private void initData() {

        // Without a network only a toast appears, and the list keeps whatever it already showed.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            CustomProgress.show(context);
            // The "products" argument asks for the order's products, which the success handler
            // reads from getProducts().getData().
            new RetroFitUtil<OrderInfo>(this, RetroFactory.getIstance().getService().getOrderInfo(UserInfoUtil.getUserToken(context), this.order, "products")).request(new ResponseListener<OrderInfo>() {
                @Override
                public void onSuccess(OrderInfo info) {
                    CustomProgress.dismiss();
                    if (info != null) {
                        // The form footer is shown only when the order has at least one product.
                        // An empty or missing product list hides the footer but keeps its space,
                        // since INVISIBLE is used. A null info leaves the footer unchanged.
                        if (info.getProducts() != null && info.getProducts().getData() != null && info.getProducts().getData().size() > 0) {
                            orderInfo = info;
                            adapter.refresh(info.getProducts().getData());
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onFail(int code) {
                    // Failure only closes the progress dialog; no message is shown here.
                    CustomProgress.dismiss();
                }
            });
        }
    }


    private void getQuestions() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            // No progress dialog is shown for this request.
            new RetroFitUtil<List<String>>(this, RetroFactory.getIstance().getService().getOrderProblems(UserInfoUtil.getUserToken(context))).request(new ResponseListener<List<String>>() {
                @Override
                public void onSuccess(List<String> questions) {
                    // A null response keeps the earlier list, so the popup still offers the
                    // previous reasons.
                    if (questions != null) {

                        list = (ArrayList<String>) questions;
                    }
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                }
            });
        }

    }

    private void submit() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            // Checks run in the order phone, reason, description. The first empty one shows its
            // toast and stops the submit; for example, a filled phone with no reason picked stops
            // at the reason message.
            phone = editPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show("电话不能为空");
                return;
            }


            reason_type = return_case.getText().toString();
            if (TextUtils.isEmpty(reason_type)) {
                ToastUtil.show("退货原因不能为空");
                return;
            }


            desStr = desedit.getText().toString();
            if (TextUtils.isEmpty(desStr)) {
                ToastUtil.show("描述不能为空");
                return;
            }
            CustomProgress.show(context);
            // Sends the order id, the type, the reason index and both form texts. The user token
            // is read from UserInfoUtil on each call.
            new RetroFitUtil<OrderServiceInfo>(this, RetroFactory.getIstance().getService().addOrderService(UserInfoUtil.getUserToken(context), order, type, reason_type_position, phone, desStr)).request(new ResponseListener<OrderServiceInfo>() {
                @Override
                public void onSuccess(OrderServiceInfo serviceInfo) {
                    CustomProgress.dismiss();
                    // The whole OrderServiceInfo travels as the "order" extra, with "from" set to
                    // 1. Request code 1001 lets onActivityResult recognise the reply.
                    if (serviceInfo != null) {
                        Intent successIntent = new Intent();
                        successIntent.setClass(context, SubOrderServiceSuccessActivity.class);
                        successIntent.putExtra("order", serviceInfo);
                        successIntent.putExtra("from", 1);
                        startActivityForResult(successIntent, 1001);
                    }
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK upward lets AfterSaleServiceActivity close as well, so both screens
        // leave together.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // When JzvdStd handles the back press itself and returns true, the activity is not closed.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every video player when the screen leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    /**
     * Builds a new full-screen popup on each call. The close button and any tap above the bottom
     * panel dismiss it. Picking an item stores both the reason text and its index.
     */
    private void showPickerPop() {
        final PopupWindow popupWindow = new PopupWindow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View rootView = inflater.inflate(R.layout.pop_select_return_service_case_picker, null, false);
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch is compared with the top of bottom_layout. An ACTION_UP above it, for
                // example at y 200 when the panel starts at 900, closes the popup. Returning true
                // consumes every touch on the root view.
                int height = rootView.findViewById(R.id.bottom_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.rvList);
        SelectReturnProductServiceAdapter adapter = new SelectReturnProductServiceAdapter(context, list);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes straight into list, so the adapter must show list in
                // the same order.
                return_case.setText(list.get(position));
                reason_type_position = position;
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(rootView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable, with a background drawable set, lets the back key dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        ColorDrawable dws = new ColorDrawable(0xb0000000);  //设置弹窗背景半透明
        popupWindow.setBackgroundDrawable(dws);
        // select_case serves only as the anchor for the window. Bottom gravity with zero offsets
        // places the full-screen panel against the screen bottom.
        popupWindow.showAtLocation(select_case, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * The manager is cached on first use when showing the keyboard. Hiding uses the view's window
     * token, so v must be attached to a window.
     */
    private void setKeyboardState(View v, boolean show) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        if (show) {
            v.requestFocus();
            inputMethodManager.showSoftInput(v, 0);
        } else {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_select:
                // The keyboard is hidden first so that it does not cover the popup sliding up from
                // the bottom.
                setKeyboardState(select_case, false);
                showPickerPop();
                break;
            case R.id.submit_button:
                submit();
                break;

        }
    }


}
