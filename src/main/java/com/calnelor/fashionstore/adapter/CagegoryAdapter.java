/*
 * Shows categories in a RecyclerView, each row a screen-wide image with a title, and opens
 * ProductListActivity for the tapped category. The owner supplies data through refresh, which
 * replaces the list, and addMore, which appends to it; both redraw every row. The image size is
 * worked out once in the constructor from the screen width, and each holder reads the adapter's
 * list, context and size directly.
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
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.entity.CategoryInfo;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.List;

public class CagegoryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<CategoryInfo> list;
    private Context mContext;
    /**
     * A single LayoutParams instance that bindData sets on every row's image, so all rows have the
     * same image size.
     */
    private RelativeLayout.LayoutParams params;
    private int screenWidth;

    public CagegoryAdapter(Context mContext) {
        this.mContext = mContext;
        screenWidth= AppUtil.getScreenWidth(mContext);
        // Height is 0.317 of the screen width, cut to int: on a 1080-pixel-wide screen the image
        // is 1080 by 342.
        this.params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth*0.317));
    }

    public void refresh(List<CategoryInfo> categories) {
        // Keeps the caller's list object itself, so later addMore calls append into that same
        // list.
        this.list = categories;
        this.notifyDataSetChanged();
    }

    public void addMore(List<CategoryInfo> categories) {
        // Adds into the list stored by refresh, so refresh must have run first.
        list.addAll(categories);
        this.notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.category_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FocusHolder)holder).bindData(list.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        int count=0;
        if(list!=null&&list.size()>0){
            count=list.size();
        }
        return count;
    }

    class  FocusHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private ImageView bigImage;
        public FocusHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.category_name);
            bigImage=(ImageView)itemView.findViewById(R.id.category_image);
        }
        public void bindData(final CategoryInfo categoryInfo){
            bigImage.setLayoutParams(params);
            Glide.with(mContext).load(categoryInfo.getImages().getUrl()).into(bigImage);
            // A null or empty title empties the label, so a recycled row shows no earlier title.
            if(!TextUtils.isEmpty(categoryInfo.getTitle())){
                title.setText(categoryInfo.getTitle());
            }else{
                title.setText("");
            }
            // The listener is replaced on every bind, so a recycled row opens the category it now
            // shows, which it holds through the final parameter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     Intent intent=new Intent();
                    // The category's href goes to the product list under the product_category_id
                    // key.
                    intent.putExtra("product_category_id",categoryInfo.getHref());
                    intent.setClass(mContext,ProductListActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
