/*
 * Shows articles as RecyclerView cards with a cover image, a title and a formatted creation time,
 * and opens ProductAndArticleInfoActivity on tap. refresh replaces the list and addMore appends to
 * it, so refresh with a non-null list has to come before addMore; both redraw everything through
 * notifyDataSetChanged. The cover size is fixed once in the constructor and applied to every
 * holder at bind time.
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

/**
 * 视频
 */
public class VideoListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int screenWidth;
    private List<ArticleInfo> list;
    private RelativeLayout.LayoutParams params;
    public VideoListItemAdapter(Context mContext) {
        this.mContext = mContext;
        screenWidth = AppUtil.getScreenWidth(mContext);
        // Full screen width by 56.5% of it, for example 1080 by (int)610.2 = 610 px.
        params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.565));
    }

    /**
     * Keeps a reference to the caller's list; null shows as zero items.
     */
    public void refresh(List<ArticleInfo> articles){
        this.list = articles;
        notifyDataSetChanged();
    }

    /**
     * Calls addAll on the current list, so a non-null list must already be in place.
     */
    public void addMore(List<ArticleInfo> articles){
        list.addAll(articles);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(mContext).inflate(R.layout.video_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoHolder)holder).bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A null list and an empty list both count as zero items.
        if (list != null && list.size() > 0){
            size = list.size();
        }
        return size;
    }

    class VideoHolder extends RecyclerView.ViewHolder {


        private TextView title;
        private ImageView bigImage;
        private TextView date;
        private ImageView user_header;

        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
        }

        public void bindData(final ArticleInfo artMode){
            // The params are applied on every bind, so recycled holders keep the size set in the
            // constructor.
            bigImage.setLayoutParams(params);
            Glide.with(mContext).load(artMode.getImage()).into(bigImage);
            title.setText(artMode.getTitle());
            // created_at goes through AppUtil.formatTime before it is shown.
            date.setText(AppUtil.formatTime(artMode.getCreated_at()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProductAndArticleInfoActivity.class);
                    intent.putExtra("url", artMode.getUrl());
                    // The article's type passes through unchanged, as in RedManListItemAdapter.
                    intent.putExtra("type", artMode.getType());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
