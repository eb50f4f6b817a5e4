/*
 * Fills a masonry-style product grid where every tile has the same width, a fixed fraction of the
 * screen, and a height that follows its image's aspect ratio, so tiles differ in height. Items
 * with no name hide the text and use a transparent background, and items with no id get no
 * placeholder and ignore taps. A tap on a tile with an id opens ProductAndArticleInfoActivity with
 * either the external link (type 5) or the product URL (type 4), plus the id.
 */
package com.calnelor.fashionstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class ProductMasonryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until refresh or add is called; getItemCount treats null as an empty list.
     */
    private List<ProductInfo> infos;

    /**
     * Reused on each bind; it holds the layout params object of the picture in the tile currently
     * being bound.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Read once in the constructor and not recomputed later.
     */
    private int screenWidth;

    private Context mContext;

    public ProductMasonryAdapter(Context context) {
        this.mContext = context;
        screenWidth = AppUtil.getScreenWidth(context);
    }



    public void refresh(List<ProductInfo>list) {

        infos = list;
        notifyDataSetChanged();
    }

    /**
     * Creates the backing list on first use so paging can begin with add, then appends and redraws
     * everything.
     */
    public void add(List<ProductInfo>list){

        if(infos == null){
            infos = new ArrayList<>();
        }
        infos.addAll(list);
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.product_masonry_adapter_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FocusHolder)holder).bindData(infos.get(position));
    }


    @Override
    public int getItemCount() {

        int count = 0;
        if(infos != null && infos.size() > 0){
            count = infos.size();
        }
        return count;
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
        }

        public void bindData(final ProductInfo bean) {

            if (bean != null) {

                // An empty or null name hides title and price and makes the tile background
                // transparent.
                if(TextUtils.isEmpty(bean.getName())){
                    itemView.setBackgroundResource(R.color.trans);
                    title.setVisibility(View.GONE);
                    price.setVisibility(View.GONE);
                }else{
                    itemView.setBackgroundResource(R.color.white);
                    title.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                    title.setText(bean.getName());
                    price.setText("¥" + bean.getSelling_price());
                }

                //无id的条目不显示默认背景
                if(bean.getId() == null){
                    bigImage.setBackground(null);
                }else{
                    bigImage.setBackgroundResource(R.drawable.defaut_smal_image);
                }


                //动态设置item的大小
                params = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                // Tile width is 45.8% of the screen width, truncated; a 1080-pixel screen gives
                // 494.
                params.width = (int) (screenWidth * 0.458);

                // Scales the height to keep the aspect ratio. A 600x800 image at width 494 gets a
                // scale of about 0.823 and a height of 658. With no images or a height of 0 the
                // tile keeps the layout's height.
                if(bean.getImages() != null && bean.getImages().getHeight() != 0){
                    float height = bean.getImages().getHeight();
                    float width = bean.getImages().getWidth();
                    float scale = params.width / width;
                    params.height = (int) (height * scale);
                }else{
                    // The layout's 200dp, so a recycled tile does not keep the last item's height.
                    params.height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
                }
                // A missing images object gives Glide a null URL.
                String imageUrl = bean.getImages() != null ? bean.getImages().getUrl() : null;
                // When both sizes are positive the new size is applied and Glide is told to load
                // at exactly that size; otherwise the image loads at its natural size.
                if(params.width > 0 && params.height > 0){
                    bigImage.setLayoutParams(params);
                    Glide.with(mContext).load(imageUrl).override(params.width,params.height).into(bigImage);
                }else{
                    Glide.with(mContext).load(imageUrl).into(bigImage);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on tiles without an id do nothing.
                        if(bean.getId() != null){
                            Intent intent = new Intent();
                            intent.setClass(mContext, ProductAndArticleInfoActivity.class);
                            // An is_external_links value of "1" sends the external link as type 5;
                            // any other value sends the product's own URL as type 4.
                            if("1".equals(bean.getIs_external_links())){
                                intent.putExtra("url",bean.getExternal_links());
                                intent.putExtra("type",5);
                            }else{
                                intent.putExtra("url",bean.getUrl());
                                intent.putExtra("type",4);
                            }
                            intent.putExtra("id",bean.getId());
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}
