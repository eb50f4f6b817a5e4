/*
 * Shows the outcome of an after-sales request received as the Serializable extra "order". Status
 * "2" shows the completed texts, any other status shows the submitted texts, and a null order
 * leaves the layout's own texts. The int extra "from" picks how the page is left: 1 replaces the
 * back button with a "完成" button that returns RESULT_OK, and any other value keeps the back
 * button, which finishes without setting a result.
 */
package com.calnelor.fashionstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.entity.OrderServiceInfo;

/**
 * 售后申请提交成功页面
 */
public class SubOrderServiceSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvInfo;
    private TextView tvState;

    private OrderServiceInfo info;
    private TextView okbutton;
    /**
     * Defaults to 0 when the "from" extra is absent, which selects the back-button layout.
     */
    private int fromtype=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_order_services_success);
        info = (OrderServiceInfo) getIntent().getSerializableExtra("order");
        // Has to be read before initView, because initView branches on fromtype.
        fromtype = getIntent().getIntExtra("from",0);
        setPageTitle("售后服务");
        initView();
        // A null order skips both branches, so the state and info views keep their layout
        // defaults.
        if (info!=null) {
            if ("2".equals(info.getStatus())) {
                tvState.setText("已完成");
                mTvInfo.setText("您的售后申请已处理完成,感谢您的支持!");
            }else{
                tvState.setText("已提交");
                mTvInfo.setText("您的售后申请已提交，请您保持电话畅通，\n客服人员会在72小时内联系您");
            }
        }
    }

    private void initView() {
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        tvState = (TextView) findViewById(R.id.tv_state);
        findViewById(R.id.back_button).setOnClickListener(this);
        okbutton = (TextView) findViewById(R.id.right_button);
        if (fromtype==1){
            okbutton.setVisibility(View.VISIBLE);
            okbutton.setOnClickListener(this);
            okbutton.setText("完成");
            findViewById(R.id.back_button).setVisibility(View.GONE);
        }else{
            okbutton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.right_button:
                // Reachable only when fromtype is 1, since the right button gets this listener
                // only in that branch.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
