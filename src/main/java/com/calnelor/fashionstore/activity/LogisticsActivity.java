/*
 * Shows an order's courier name, tracking number and tracking events in a list over a dimmed
 * backdrop. onCreate renders an OrderInfo passed in the "info" extra directly through initData.
 * Without one, it reads an order number from the "order" extra and fetches the order's logistics
 * through getInfo, which stores the result in orderInfo before calling initData. The empty-state
 * layout appears when there are no tracking events.
 */
package com.calnelor.fashionstore.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.LogisticsItemAdapter;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

public class LogisticsActivity extends BaseActivity {
    String orderno;
    View  no_data_layout;
    IRecyclerView recyclerView;
    View content;
    TextView name , no;
    private Context context;
    LogisticsItemAdapter adapter;
    OrderInfo orderInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.pop_logistics_info_layout);
        content = (View) findViewById(R.id.content);
        // 0xb0000000 is black at alpha 0xb0 (176 of 255, about 69%), dimming whatever lies behind
        // the content.
        content.setBackground(new ColorDrawable(0xb0000000));
        name = (TextView) findViewById(R.id.logistics_name);
        no = (TextView) findViewById(R.id.logistics_no);
        recyclerView = (IRecyclerView) findViewById(R.id.irecyclerview);
        no_data_layout = findViewById(R.id.no_data_layout);
        // A blank 40 px header and 80 px footer pad the list top and bottom; these heights are raw
        // pixels, not dp.
        LinearLayout headerSpace = new LinearLayout(context);
        headerSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 40));
        recyclerView.addHeaderView(headerSpace);
        LinearLayout footerSpace = new LinearLayout(context);
        footerSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 80));
        recyclerView.addFooterView(footerSpace);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // The adapter starts with no data; initData fills it through refresh.
        adapter = new LogisticsItemAdapter(context , null);
        recyclerView.setIAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("info");
        if(orderInfo != null){
            initData();
        }else{
            orderno = getIntent().getStringExtra("order");
            getInfo();
        }
    }

    private void initData() {
        // Reads through getOrderLogistics().getData() without null checks, so it requires
        // orderInfo to carry that logistics data.
        name.setText("物流公司:  " + orderInfo.getOrderLogistics().getData().getLogistics_name());
        no.setText("物流单号:  " + orderInfo.getOrderLogistics().getData().getExpress_no());

        // A null or empty tracking list shows the empty-state view instead of refreshing the
        // adapter.
        if(orderInfo.getOrderLogistics().getData().getLogistics_result() == null || orderInfo.getOrderLogistics().getData().getLogistics_result().size() <= 0){
            no_data_layout.setVisibility(View.VISIBLE);
        }else{
            no_data_layout.setVisibility(View.GONE);
            adapter.refresh(orderInfo.getOrderLogistics().getData().getLogistics_result());
        }
    }


    private void getInfo() {
        // Without network it returns after a toast, without fetching anything or showing progress.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        }
        CustomProgress.show(context);
        // Requests the order by the stored user token and order number, asking for its
        // orderLogistics part.
        new RetroFitUtil<OrderInfo>(this, RetroFactory.getIstance().getService().getOrderInfo(UserInfoUtil.getUserToken(context) , orderno,"orderLogistics")).request(new ResponseListener<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo o) {

                CustomProgress.dismiss();
                if(o != null){
                    orderInfo = o;
                    // Only a complete chain of logistics, data and tracking list reaches initData;
                    // a missing link or a null body shows the empty view instead.
                    if(o.getOrderLogistics()!=null &&o.getOrderLogistics().getData() !=null
                            &&o.getOrderLogistics().getData().getLogistics_result()!=null){
                        initData();
                    }else{
                        no_data_layout.setVisibility(View.VISIBLE);
                    }

                }else{
                    no_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(int code) {
                // On failure only the progress is cleared; nothing else on screen changes.
                CustomProgress.dismiss();
            }
        });
    }
}
