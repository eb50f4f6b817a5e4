/*
 * Lists articles in a RecyclerView, each row with an image, a title, a formatted creation time
 * and, for type 3, a play icon, and opens ProductAndArticleInfoActivity with the article's url and
 * type on tap. refresh replaces the list and add appends to it, creating the list if none is set
 * yet; getInfos hands the current list back. The image size is fixed on the first bound row and
 * reused for all later rows.
 */
package com.calnelor.fashionstore.adapter;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.List;

public class CollectArticleListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ArticleInfo> infos;
    private Context mContext;
    private int screenWidth;
    /**
     * Stays null until the first row is bound; after that the same object sizes every row's image.
     */
    private RelativeLayout.LayoutParams otherparams;

    /**
     * Returns the stored list itself, so the caller sees the same entries the adapter binds.
     */
    public List<ArticleInfo> getInfos() {
        return infos;
    }

    public CollectArticleListItemAdapter(Context mContext) {
        this.mContext = mContext;
        screenWidth = AppUtil.getScreenWidth(mContext);
    }

    public void refresh(List<ArticleInfo> list) {
        // The caller's list is stored as is, and later add calls write into it.
        this.infos = list;
        this.notifyDataSetChanged();
    }

    public void add(List<ArticleInfo> list) {
        // Lets add work before any refresh by starting from an empty list.
        if (infos == null) {
            infos = new ArrayList<>();
        }
        infos.addAll(list);
        this.notifyDataSetChanged();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.collect_article_list_adapter_item_layout, parent, false));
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
        private TextView date;
        private TextView product_state;
        private ImageView bigImage;
        private ImageView play_button_icon;

        public FocusHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            product_state = (TextView) itemView.findViewById(R.id.order_state);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            play_button_icon = (ImageView) itemView.findViewById(R.id.play_icon);
        }

        @SuppressLint("ResourceAsColor")
        public void bindData(final int position) {
            final ArticleInfo artMode = infos.get(position);
            // A null entry skips the whole bind, so the row keeps whatever the previous bind left
            // in it, its click listener included.
            if (artMode != null) {
                // Only the first bind sets the size: it takes that row's own params object and
                // resizes it in place. Width is 0.516 of the screen and height 0.57 of that width,
                // each cut to int: at 1080 pixels the image is 557 by 317.
                if (otherparams == null) {
                    otherparams = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                    otherparams.width = (int) (screenWidth * 0.516);
                    otherparams.height = (int) (otherparams.width * 0.57);
                }
                bigImage.setLayoutParams(otherparams);
                Glide.with(mContext).load(artMode.getImage()).into(bigImage);
                title.setText(artMode.getTitle());
                // Type 3 shows the play icon and every other type hides it; setting it both ways
                // keeps a recycled row from holding on to the icon.
                if (artMode.getType() == 3) {
                    play_button_icon.setVisibility(View.VISIBLE);
                } else {
                    play_button_icon.setVisibility(View.GONE);
                }
                // The creation time is turned into display text by AppUtil.formatTime before it is
                // shown.
                date.setText(AppUtil.formatTime(artMode.getCreated_at()));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The url and type are read from the entry captured at bind time, not from
                        // the list at tap time.
                        Intent intent = new Intent(mContext, ProductAndArticleInfoActivity.class);
                        intent.putExtra("url", artMode.getUrl());
                        intent.putExtra("type", artMode.getType());
                        mContext.startActivity(intent);
                    }
                });
            }

        }

    }
}
