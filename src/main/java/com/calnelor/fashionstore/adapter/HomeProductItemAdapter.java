/*
 * Shows CategoryInfo product blocks as image tiles with a title, and a tap on a tile opens
 * ProductListActivity with that entry's href as product_block_id. The constructor builds one
 * LayoutParams from the screen width, and every tile's image shares it. refresh replaces the list
 * and redraws.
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
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.entity.CategoryInfo;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.List;

public class HomeProductItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<CategoryInfo> list;
    private int screenWidth;
    private RelativeLayout.LayoutParams params;

    public HomeProductItemAdapter(Context mContext) {
        this.mContext = mContext;
        this.screenWidth = AppUtil.getScreenWidth(mContext);
        // Sizes are fixed fractions of the screen width. For example, 1080 px gives 529 by 388 px,
        // since each product is truncated to int.
        params = new RelativeLayout.LayoutParams((int) (screenWidth * 0.49), (int) (screenWidth * 0.36));
    }

    public void refresh(List<CategoryInfo> categories) {
        this.list = categories;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.home_list_product_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FocusHolder) holder).bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so nothing is bound before refresh.
        int count = 0;
        if (list != null && list.size() > 0) {
            count = list.size();
        }
        return count;
    }

    class FocusHolder extends RecyclerView.ViewHolder {
        private ImageView bigImage;
        private TextView title;

        public FocusHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
        }

        public void bindData(final CategoryInfo categoryInfo) {
            // Every tile is given the same params object, so all tiles have the same size.
            bigImage.setLayoutParams(params);
            // getImages() is read without a null check, so each entry passed to refresh must carry
            // images.
            Glide.with(mContext).load(categoryInfo.getImages().getUrl()).into(bigImage);
            title.setText(categoryInfo.getTitle());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ProductListActivity.class);
                    // The href is passed on unchanged as the block id for the product list screen.
                    intent.putExtra("product_block_id", categoryInfo.getHref());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
