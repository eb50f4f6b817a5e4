/*
 * Binds article cards for a RecyclerView, each showing a cover image, a title and, when the
 * article has a creator, that creator's name and avatar. The caller supplies data through refresh,
 * which swaps the list, and then addMore, which appends to it; both trigger a full
 * notifyDataSetChanged. addMore calls addAll on the current list, so refresh must have set a
 * non-null list first. A tap opens ProductAndArticleInfoActivity with the article's url and its
 * type value passed through unchanged.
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
import com.calnelor.fashionstore.entity.ArticleInfo;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.List;

public class RedManListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int screenWidth;
    private List<ArticleInfo> list;
    /**
     * Built once in the constructor and set on every bound cover image: full screen width by 56%
     * of it, for example 1080 by (int)604.8 = 604 px.
     */
    private RelativeLayout.LayoutParams params;
    public RedManListItemAdapter(Context mContext) {
        this.mContext = mContext;
        screenWidth = AppUtil.getScreenWidth(mContext);
        params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.56));
    }

    /**
     * Holds the caller's list by reference; passing null makes getItemCount return 0.
     */
    public void refresh(List<ArticleInfo> articles){
        this.list = articles;
        notifyDataSetChanged();
    }

    public void addMore(List<ArticleInfo> articles){
        list.addAll(articles);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(mContext).inflate(R.layout.redman_video_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoHolder)holder).bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero items.
        int size = 0;
        if (list != null && list.size() > 0){
            size = list.size();
        }
        return size;
    }

    class VideoHolder extends RecyclerView.ViewHolder {


        private TextView title;
        private ImageView bigImage;
        private TextView name;
        private ImageView user_header;

        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            name = (TextView) itemView.findViewById(R.id.name);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            user_header = (ImageView) itemView.findViewById(R.id.user_header);
        }

        public void bindData(final ArticleInfo artMode){
            // The shared params are applied on each bind rather than in the holder constructor, so
            // every recycled holder ends up with the same cover size.
            bigImage.setLayoutParams(params);
            Glide.with(mContext).load(artMode.getImage()).into(bigImage);
            if (artMode.getRed_men() != null){
                name.setText(artMode.getRed_men().getName());
                // The avatar loads as a bitmap, with defaut_head shown until it arrives.
                Glide.with(mContext).load(artMode.getRed_men().getAvatar()).asBitmap().placeholder(R.drawable.defaut_head).into(user_header);
            } else {
                // A card without a creator shows no name and the placeholder, not the last card's.
                name.setText("");
                // Clearing any pending Glide request first stops an earlier avatar load from
                // finishing into this view after the placeholder is set.
                Glide.clear(user_header);
                user_header.setImageResource(R.drawable.defaut_head);
            }
            title.setText(artMode.getTitle());
            // A new listener is set on each bind, so a tap always uses the article now bound to
            // this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProductAndArticleInfoActivity.class);
                    intent.putExtra("url", artMode.getUrl());
                    // The type is forwarded as is, unlike StartShowAdapter, which remaps it.
                    intent.putExtra("type", artMode.getType());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
