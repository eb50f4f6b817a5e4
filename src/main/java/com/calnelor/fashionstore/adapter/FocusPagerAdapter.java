/*
 * Drives a ViewPager of category banners that seems to loop without end. getCount reports
 * Integer.MAX_VALUE once there is at least one item, and instantiateItem maps each page position
 * back onto the list with a modulo. Each page is a newly inflated image loaded with Glide, and a
 * tap opens ProductListActivity or ProductAndArticleInfoActivity depending on the category's url
 * type. The list is fixed at construction and read on every call.
 */
package com.calnelor.fashionstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.entity.CategoryInfo;

import java.util.List;

public class FocusPagerAdapter extends PagerAdapter {
    private List<CategoryInfo> focusList;
    private Context mContext;
    public FocusPagerAdapter(Context mContext,List<CategoryInfo> focusList) {
       this.focusList=focusList;
        this.mContext=mContext;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays 0 for an empty list; with 3 banners, page 7 maps to 7 % 3 = 1, the second banner.
        int realposition=0;
        if(getRealCount()>0){
            realposition=position%getRealCount();
        }
        View view= initItem(focusList.get(realposition));
        // initItem returns the ImageView while it still sits inside its inflated root, and addView
        // rejects a child that already has a parent, so the root is emptied first.
        if(view.getParent()!=null){
            ((ViewGroup)view.getParent()).removeAllViews();
        }
        container.addView(view);
        return view;

    }
    private View initItem(final CategoryInfo categoryInfo) {
        // Inflated with no parent, so only the ImageView is used and the root is dropped.
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_focus_page_item_layout, null);
        ImageView imageView=(ImageView)view.findViewById(R.id.big_image);
        Glide.with(mContext).load(categoryInfo.getImages().getUrl()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(categoryInfo!=null){
                    Intent intent=new Intent();
                    int type=categoryInfo.getUrl_type();
                    // Url type 6 opens the product list with href as product_block_id. Other types
                    // open the detail page with href as url and map the type as 2 to 3, 1 to 1, 3
                    // to 4, 4 to 2, passing any other value on unchanged.
                    if(type==6){
                        intent.setClass(mContext,ProductListActivity.class);
                        intent.putExtra("product_block_id",categoryInfo.getHref());
                        mContext.startActivity(intent);
                    }else {
                        intent.setClass(mContext, ProductAndArticleInfoActivity.class);
                        intent.putExtra("url",categoryInfo.getHref());
                        if(type==2){
                            intent.putExtra("type",3);
                        }else if(type==1){
                            intent.putExtra("type",1);
                        }else if(type==3){
                            intent.putExtra("type",4);
                        }else if(type==4){
                            intent.putExtra("type",2);
                        }else{
                            intent.putExtra("type",type);
                        }
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        return imageView;
    }
    @Override
    public int getCount() {
        // An empty list gives zero pages, so the pager shows nothing and instantiateItem is not
        // called.
        return getRealCount() <= 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, because instantiateItem returns the view itself as the
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead of keeping
        // the old ones.
        return POSITION_NONE;
    }
    private int getRealCount() {
        return focusList.size();
    }
}
