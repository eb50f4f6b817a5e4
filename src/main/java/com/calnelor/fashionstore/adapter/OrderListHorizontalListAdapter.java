/*
 * Shows the product pictures of one order as a row of square thumbnails. A tap on any thumbnail
 * opens OrderInfoActivity with the order id given to the constructor. refresh replaces the list
 * and add appends to it, creating the list first if none is set. The thumbnail size is worked out
 * once from the screen width, and one LayoutParams is shared by all holders.
 */
package com.calnelor.fashionstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.OrderInfoActivity;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListHorizontalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<OrderInfo.ProductsBean.OrderProductInfo> infos;
    private int screenWidth;
    private RelativeLayout.LayoutParams params;
    private String orderId;
    /**
     * Keeps the caller's list by reference, so add later appends into that same list object.
     */
    public OrderListHorizontalListAdapter(Context mContext,String orderid,List<OrderInfo.ProductsBean.OrderProductInfo> infos) {
        this.infos = infos;
        this.orderId = orderid;
        this.mContext = mContext;
        this.screenWidth = AppUtil.getScreenWidth(mContext);
    }

    /**
     * This constructor leaves orderId null, so taps then send a null order extra until nothing
     * else sets it.
     */
    public OrderListHorizontalListAdapter(Context mContext) {
        this.mContext = mContext;
        this.screenWidth = AppUtil.getScreenWidth(mContext);
    }

    public void refresh(List<OrderInfo.ProductsBean.OrderProductInfo> list) {
        infos = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place and redraws every row. With no list yet held, a new ArrayList is created
     * first, so add can come before refresh.
     */
    public void add(List<OrderInfo.ProductsBean.OrderProductInfo> list) {
        if (infos == null) {
            infos = new ArrayList<OrderInfo.ProductsBean.OrderProductInfo>();
        }
        infos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.order_list_h_show_adapter_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FocusHolder) holder).bindData(infos.get(position));
    }


    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        int count = 0;
        if (infos != null && infos.size() > 0) {
            count = infos.size();
        }
        return count;
    }

    class FocusHolder extends RecyclerView.ViewHolder {
        private ImageView bigImage;


        public FocusHolder(View itemView) {
            super(itemView);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            // The first holder takes the LayoutParams of its inflated image and makes it square.
            // For example, 1080 px gives 226 px (1080 × 0.21 = 226.8, truncated), and every later
            // holder reuses that object.
            if(params == null) {
                params = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                params.width = (int) (screenWidth * 0.21);
                params.height = (int) (screenWidth * 0.21);
            }
            bigImage.setLayoutParams(params);
        }

        public void bindData(final OrderInfo.ProductsBean.OrderProductInfo productInfo) {
            // The picture url object is dereferenced directly, so each product must have one.
            Glide.with(mContext).load(productInfo.getProduct_picture_url().getUrl()).into(bigImage);
            // The listener is on the image rather than the whole row, so only taps on the picture
            // open the order.
            bigImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OrderInfoActivity.class);
                    intent.putExtra("order",orderId);
                    mContext.startActivity(intent);
                }
            });
        }

    }
}
