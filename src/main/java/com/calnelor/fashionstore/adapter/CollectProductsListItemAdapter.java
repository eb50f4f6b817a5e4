/*
 * Lists products in a RecyclerView with image, name and price, marking and greying out rows whose
 * status is not 1. A tap on a status-1 row opens ProductAndArticleInfoActivity with the product
 * url and a fixed type of 4; on any other row it only shows a toast. Data comes in through
 * refresh, which replaces the list, and add, which appends and creates the list if none is set;
 * getInfos returns the current list.
 */
package com.calnelor.fashionstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectProductsListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProductInfo> infos;
    private Context mContext;
    private int screenWidth;

    public List<ProductInfo> getInfos() {
        return infos;
    }

    public CollectProductsListItemAdapter(Context mContext) {
        this.mContext = mContext;
        screenWidth = AppUtil.getScreenWidth(mContext);
    }

    /**
     * Stores the caller's list object itself; later add calls append into it.
     */
    public void refresh(List<ProductInfo> list) {
        this.infos = list;
        this.notifyDataSetChanged();
    }

    public void add(List<ProductInfo> list) {
        // Lets add work before any refresh by starting from an empty list.
        if (infos == null) {
            infos = new ArrayList<>();
        }
        infos.addAll(list);
        this.notifyDataSetChanged();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.collect_product_list_adapter_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FocusHolder) holder).bindData(position);
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        int count = 0;
        if (infos != null && infos.size() > 0) {
            count = infos.size();
        }
        return count;
    }

    class FocusHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView price;
        ImageView product_state;
        private ImageView bigImage;

        public FocusHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            product_state = (ImageView) itemView.findViewById(R.id.unsell);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
        }

        @SuppressLint("ResourceAsColor")
        public void bindData(int position) {
            final ProductInfo productInfo = infos.get(position);
            // A null entry skips the bind, so the row keeps its previous content and listener.
            if (productInfo != null) {
                // The image is loaded only when the product has images; otherwise the view is not
                // touched in this bind.
                if (productInfo.getImages() != null) {
                    Glide.with(mContext).load(productInfo.getImages().getUrl()).into(bigImage);
                }
                // Status arrives as a string and is parsed with Integer.parseInt, which throws
                // NumberFormatException for text that is not a whole number. It is final so the
                // click listener uses the value seen at bind time.
                final int status = Integer.parseInt(productInfo.getStatus());
                // Status 1 hides the marker and uses black text; any other value, such as 0 or 2,
                // shows the marker and uses grey #999999. Both branches set all three views so a
                // recycled row does not keep the old look.
                if (status == 1) {
                    product_state.setVisibility(View.GONE);
                    title.setTextColor(Color.parseColor("#000000"));
                    price.setTextColor(Color.parseColor("#000000"));
                } else {
                    product_state.setVisibility(View.VISIBLE);
                    title.setTextColor(Color.parseColor("#999999"));
                    price.setTextColor(Color.parseColor("#999999"));
                }
                title.setText(productInfo.getName());
                // The price is shown as given, with only the yuan sign put in front.
                price.setText("¥" + productInfo.getSelling_price());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check uses the status captured at bind time, so the tap matches what
                        // the row displayed.
                        if (status == 1) {
                            Intent intent = new Intent(mContext, ProductAndArticleInfoActivity.class);
                            intent.putExtra("url", productInfo.getUrl());
                            intent.putExtra("type", 4);
                            mContext.startActivity(intent);
                        } else {
                            ToastUtil.show("该商品已下架");
                        }

                    }
                });
            }

        }

    }
}
