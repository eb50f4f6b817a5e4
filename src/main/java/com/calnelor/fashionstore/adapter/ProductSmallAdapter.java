/*
 * Shows product cards in a RecyclerView, each with a square image sized from the screen width, a
 * name and a price, and opens ProductAndArticleInfoActivity on tap. refresh replaces the backing
 * list and add appends to it, and both are followed by a full notifyDataSetChanged. getItemCount
 * treats a null list as empty. Holders read the outer infos field by position at bind time, so the
 * list should change only together with a notify. All holders share the one layout params object
 * that the first holder sets up.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductSmallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null until refresh or add supplies a list; add then starts a new ArrayList.
     */
    private List<ProductInfo> infos;
    private Context mContext;
    private int screenWidth;
    /**
     * Filled lazily by the first FocusHolder and then reused by every later holder.
     */
    private RelativeLayout.LayoutParams params;

    public ProductSmallAdapter(Context mContext, List<ProductInfo> infos) {
        this.infos = infos;
        this.mContext = mContext;
        screenWidth = AppUtil.getScreenWidth(mContext);
    }

    /**
     * Keeps the caller's list by reference instead of copying it, so later changes by the caller
     * show up at the next bind.
     */
    public void refresh(List<ProductInfo> list){
        this.infos = list;
        notifyDataSetChanged();
    }

    /**
     * With a null backing list this starts a fresh ArrayList; otherwise it appends into the list
     * passed in earlier, which must support addAll.
     */
    public void add(List<ProductInfo> list){
        if (infos == null){
            infos = new ArrayList<>();
        }
        this.infos.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.product_small_adapter_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         ((FocusHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero items.
        int size = 0;
        if (infos != null && infos.size() > 0){
            size = infos.size();
        }
        return size;
    }

    class FocusHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView price;
        private ImageView bigImage;

        public FocusHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            // Only the first holder reads params from its inflated image; later holders get the
            // same object, so every card image has the same size.
            if (params == null){
                params = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                // Width and height both take 45.8% of the screen width, which gives a square; a
                // 1080 px wide screen yields (int)494.64 = 494 px.
                params.width = (int)(screenWidth * 0.458);
                params.height = (int)(screenWidth * 0.458);
            }
            bigImage.setLayoutParams(params);
        }

        public void bindData(int position){
            // position indexes the live infos list, so it must stay below getItemCount.
            final ProductInfo productInfo = infos.get(position);
            Glide.with(mContext).load(productInfo.getImages().getUrl()).into(bigImage);
            title.setText(productInfo.getName());
            price.setText("¥"+productInfo.getSelling_price());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ProductAndArticleInfoActivity.class);
                    // Only the exact string "1" routes to the external link with type 5; any other
                    // value, including null, uses the product's own url with type 4.
                    if ("1".equals(productInfo.getIs_external_links())){
                        intent.putExtra("url", productInfo.getExternal_links());
                        intent.putExtra("type", 5);
                    }else{
                        intent.putExtra("url", productInfo.getUrl());
                        intent.putExtra("type", 4);
                    }
                    // The id is sent in both branches.
                    intent.putExtra("id", productInfo.getId());
                    mContext.startActivity(intent);
                }
            });
        }
    }


}
