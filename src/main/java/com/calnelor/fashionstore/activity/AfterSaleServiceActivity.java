/*
 * Lets the user choose return, exchange or refund for an order and hands that choice to
 * ConfirmOrdeServiceActivity. The order id arrives in the "order" extra and is passed on
 * unchanged. Each of the three rows becomes a "type" extra of 1, 2 or 3. When the confirm screen
 * reports RESULT_OK under request code 1001, this screen also finishes, so a completed request
 * leaves neither page open.
 */
package com.calnelor.fashionstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnelor.fashionstore.R;

public class AfterSaleServiceActivity extends SwipeBackActivity implements View.OnClickListener {
    private String order;
    Activity context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        order = getIntent().getStringExtra("order");
        setContentView(R.layout.activity_after_sale_layout);
        setPageTitle("售后服务");
        initView();

    }

    private void initView() {

        findViewById(R.id.return_layout).setOnClickListener(this);
        findViewById(R.id.exchange_layout).setOnClickListener(this);
        findViewById(R.id.refund_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch so that every row shares the same order extra. For
        // example, tapping the exchange row sends the order with type 2.
        Intent intent = new Intent(this, ConfirmOrdeServiceActivity.class);
        intent.putExtra("order", order);
        switch (v.getId()) {
            case R.id.return_layout:
                intent.putExtra("type", 1);
                break;
            case R.id.exchange_layout:
                intent.putExtra("type", 2);
                break;
            case R.id.refund_layout:
                intent.putExtra("type", 3);
                break;
        }
        startActivityForResult(intent, 1001);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled confirm screen returns a different result code, so this page stays open for
        // another choice.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


}
