/*
 * Shows after-sale service records in RecyclerView rows using the products of each record's nested
 * order: one product gets a large picture and its name, otherwise a horizontal strip of products.
 * Each row also shows the order number, a label mapped from the record's status and its type_info
 * text. Tapping a row or the strip opens OrderInfoActivity with the order number under "order".
 */
package com.calnelor.fashionstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.OrderInfoActivity;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.entity.OrderServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderServiceListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until refresh or add is called; getItemCount treats null as an empty list.
     */
    private List<OrderServiceInfo> infos;

    public List<OrderServiceInfo> getInfos() {
        return infos;
    }

    private Context mContext;
    private SparseArray<CountDownTimer> countDownCounters;


    public OrderServiceListItemAdapter(Context context) {
        this.mContext = context;
        countDownCounters = new SparseArray<>();
    }



    /**
     * Replaces the whole list and redraws every row; passing null shows no rows.
     */
    public void refresh(List<OrderServiceInfo>list) {

        infos = list;
        notifyDataSetChanged();
    }

    /**
     * Creates the backing list on first use so paging can begin with add, then appends and redraws
     * everything.
     */
    public void add(List<OrderServiceInfo> list){

        if(infos == null){
            infos = new ArrayList<>();
        }
        infos.addAll(list);
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.order_service_list_adapter_item_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FocusHolder)holder).bindData(position);
    }



    @Override
    public int getItemCount() {

        int count = 0;
        if(infos != null && infos.size() > 0){
            count = infos.size();
        }
        return count;
    }



    /**
     * Looks up the row's views once per inflated layout; bindData sets visibility again on each
     * bind because rows are recycled.
     */
    class FocusHolder extends RecyclerView.ViewHolder {
        private RecyclerView productsRecyclerView;
        private TextView title;
        private TextView service_type;
        private TextView order_no;
        private TextView order_state;
        private ImageView bigImage;

        public FocusHolder(View itemView) {
            super(itemView);

            productsRecyclerView = (RecyclerView) itemView.findViewById(R.id.products);
            title = (TextView) itemView.findViewById(R.id.title);
            order_no = (TextView) itemView.findViewById(R.id.order_no);
            order_state = (TextView) itemView.findViewById(R.id.order_state);
            service_type = (TextView) itemView.findViewById(R.id.service_type);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);

        }

        @SuppressLint("ResourceAsColor")
        public void bindData(final int position) {

            // A null entry leaves the row showing whatever the previous binding set.
            final OrderServiceInfo serviceInfo = infos.get(position);

            if (serviceInfo != null) {


                List<OrderInfo.ProductsBean.OrderProductInfo> products = null;

                // Each link of the nested chain is checked in turn, so a record missing its order,
                // order data or product list reaches the strip branch with a null product list.
                if (serviceInfo.getOrder() != null && serviceInfo.getOrder().getData()!=null && serviceInfo.getOrder().getData().getProducts()!=null && serviceInfo.getOrder().getData().getProducts().getData()!=null) {
                    products = serviceInfo.getOrder().getData().getProducts().getData();
                }

                // Exactly one product gets the large picture and name; zero, several or null fall
                // to the strip.
                if (products != null && products.size() == 1) {
                    //单个商品
                    OrderInfo.ProductsBean.OrderProductInfo productInfo = products.get(0);
                    productsRecyclerView.setVisibility(View.GONE);
                    bigImage.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(products.get(0).getProduct_picture_url().getUrl()).into(bigImage);
                    title.setText(productInfo.getProduct_name());

                } else {
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    // A new layout manager and adapter are created on every bind, so the strip
                    // shows this record's products.
                    productsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

                    OrderListHorizontalListAdapter showAdapter = new OrderListHorizontalListAdapter(mContext, serviceInfo.getOrder_no(),products);
                    productsRecyclerView.setAdapter(showAdapter);
                    productsRecyclerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, OrderInfoActivity.class);
                            intent.putExtra("order",serviceInfo.getOrder_no());
                            mContext.startActivity(intent);
                        }
                    });


                    // INVISIBLE keeps the picture's space while the title is removed with GONE.
                    bigImage.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, OrderInfoActivity.class);
                        intent.putExtra("order",serviceInfo.getOrder_no());
                        mContext.startActivity(intent);
                    }
                });

                //获取订单状态
                int status = Integer.parseInt(serviceInfo.getStatus());

                order_no.setText("订单编号:  " + serviceInfo.getOrder_no());
                order_state.setText(getOrderStateWithStatus(status));
                // The type text is shown as received, with no mapping.
                service_type.setText(serviceInfo.getType_info());
            }
        }
    }




    /**
     * Codes 0, 1 and 2 get their own labels; every other code gets the default label.
     */
    private String getOrderStateWithStatus(int status) {

        String s = "";

        switch (status) {

            case 0:
                s = "未处理";
                break;
            case 1:
                s = "处理中";
                break;
            case 2:
                s = "已处理";
                break;



            default:
                s = "待处理";
                break;
        }

        return s;

    }
}
