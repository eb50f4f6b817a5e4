/*
 * Shows designer cards in a RecyclerView, each with a cover image, an avatar, a name and a title,
 * and opens DesignerInfoActivity for the tapped designer. An entry whose url type is -10 is drawn
 * as a fixed image without text or avatar, and opens DesignerListActivity instead. refresh
 * replaces the list and redraws; every card's image uses one LayoutParams sized in the constructor
 * from the screen width.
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
import com.calnelor.fashionstore.activity.DesignerInfoActivity;
import com.calnelor.fashionstore.activity.DesignerListActivity;
import com.calnelor.fashionstore.entity.CategoryInfo;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.GlideCircleWithBorder;

import java.util.List;

public class HomeDesignterItemAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<CategoryInfo> list;
    private Context mContext;
    private RelativeLayout.LayoutParams params;
    private int screenWidth;

    public HomeDesignterItemAdapter(Context mContext) {
        this.mContext = mContext;
        screenWidth= AppUtil.getScreenWidth(mContext);
        // Each card image is 0.36 of the screen width wide and 0.5 of it tall, cut to int: at 1080
        // pixels that is 388 by 540.
        this.params = new RelativeLayout.LayoutParams((int) (screenWidth*0.36), (int) (screenWidth*0.5));
    }

    public void refresh(List<CategoryInfo> categories) {
        // Keeps the caller's list object itself; there is no append method here.
        this.list = categories;
        this.notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.home_list_designter_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FocusHolder)holder).bindData(list.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero cards.
        int count=0;
        if(list!=null&&list.size()>0){
            count=list.size();
        }
        return count;
    }

    class  FocusHolder extends RecyclerView.ViewHolder{
        private TextView des;
        private TextView name;
        private ImageView headImage;
        private ImageView bigImage;
        public FocusHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.name);
            des=(TextView)itemView.findViewById(R.id.title);
            bigImage=(ImageView)itemView.findViewById(R.id.big_image);
            headImage=(ImageView)itemView.findViewById(R.id.user_header);
        }
        public void bindData(final CategoryInfo categoryInfo){
            bigImage.setLayoutParams(params);
            // url_type -10 marks the trailing "more designers" tile
            if(-10==categoryInfo.getUrl_type()){
                  // This branch hides the three views and the other branch shows them again, so a
                  // recycled card is right whichever kind it held before.
                  bigImage.setImageResource(R.drawable.more_designter_button_background);
                  name.setVisibility(View.GONE);
                  headImage.setVisibility(View.GONE);
                  des.setVisibility(View.GONE);

            }else{
                name.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.VISIBLE);
                des.setVisibility(View.VISIBLE);
                // A normal card needs non-null images and info, as both are read without checks.
                // The avatar loads as a bitmap, shows the default head until ready, and passes
                // through GlideCircleWithBorder with the arguments 2 and white.
                Glide.with(mContext).load(categoryInfo.getImages().getUrl()).into(bigImage);
                Glide.with(mContext).load(categoryInfo.getInfo().getProfile()).asBitmap().placeholder(R.drawable.defaut_head).transform(new GlideCircleWithBorder(mContext,2, mContext.getResources().getColor(R.color.white))).into(headImage);
                name.setText(categoryInfo.getInfo().getName());
                des.setText(categoryInfo.getTitle());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent();
                    // The card kind is checked again at tap time: the -10 card opens the designer
                    // list with no extras, and any other card passes its href as designer_id.
                    if(-10==categoryInfo.getUrl_type()){
                        intent.setClass(mContext, DesignerListActivity.class);
                    }else{
                        intent.setClass(mContext, DesignerInfoActivity.class);
                        intent.putExtra("designer_id",categoryInfo.getHref());
                    }
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
