/*
 * Lists articles in a RecyclerView, each row a wide image, a title, a subtitle and the designer's
 * avatar and name. Tapping the avatar opens DesignerInfoActivity for that designer; tapping the
 * image opens the article in ProductAndArticleInfoActivity, or the designer page when the article
 * has no url. refresh replaces the list and addMore appends to it, and one LayoutParams built from
 * the screen width in the constructor sizes every row's image.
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
import com.calnelor.fashionstore.activity.DesignerInfoActivity;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.entity.ArticleInfo;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.List;

public class DesignerListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ArticleInfo> list;
    private Context mContext;
    private RelativeLayout.LayoutParams params;
    private int screenWidth;

    public DesignerListItemAdapter(Context mContext) {
        this.mContext = mContext;
        screenWidth= AppUtil.getScreenWidth(mContext);
        // Height is 0.427 of the screen width, cut to int: a 1080-pixel-wide screen gives an image
        // of 1080 by 461.
        this.params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth*0.427));
    }

    public void refresh(List<ArticleInfo> articles) {
        // Keeps the caller's list object itself, so addMore appends into that same list.
        this.list = articles;
        this.notifyDataSetChanged();
    }

    public void addMore(List<ArticleInfo> articles) {
        // Adds into the list stored by refresh, so refresh must have run first.
        list.addAll(articles);
        this.notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(mContext).inflate(R.layout.designer_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoHolder) holder).bindData(list.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        int count = 0;
        if (list != null && list.size() > 0) {
            count = list.size();
        }
        return count;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView name;
        private ImageView bigImage;
        private ImageView user_header;

        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            name = (TextView) itemView.findViewById(R.id.name);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            user_header = (ImageView) itemView.findViewById(R.id.user_header);
        }

        public void bindData(final ArticleInfo artMode) {
            bigImage.setLayoutParams(params);
            // A null or empty image string skips the load, and the view is not touched in this
            // bind.
            if (!TextUtils.isEmpty(artMode.getImage())) {
                Glide.with(mContext).load(artMode.getImage()).into(bigImage);
            }
            // With a designer, the avatar loads as a bitmap and shows the default head until it
            // arrives; without one, the avatar is reset to the default head and the name cleared,
            // so a recycled row shows nothing of an earlier designer.
            if (artMode.getDesigner() != null) {
                if (!TextUtils.isEmpty(artMode.getDesigner().getProfile())) {
                    Glide.with(mContext).load(artMode.getDesigner().getProfile()).asBitmap().placeholder(R.drawable.defaut_head).into(user_header);

                }
                name.setText(artMode.getDesigner().getName());
            } else {
                user_header.setImageResource(R.drawable.defaut_head);
                name.setText("");
            }
            title.setText(artMode.getTitle());
            subtitle.setText(artMode.getSubtitle());
            // The designer is checked at tap time; with none, the intent is built but never
            // started, so the tap does nothing.
            user_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(mContext, DesignerInfoActivity.class);
                    if(artMode.getDesigner()!=null){
                        intent.putExtra("designer_id",artMode.getDesigner().getId());
                        mContext.startActivity(intent);
                    }
                }
            });
            bigImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or null url sends the tap to the designer page, or nowhere if there
                    // is no designer. Any other url opens the article page with title, subtitle,
                    // image, url and type as extras.
                    if(TextUtils.isEmpty(artMode.getUrl())){
                        if(artMode.getDesigner()!=null){
                            Intent intent=new Intent(mContext, DesignerInfoActivity.class);
                            intent.putExtra("designer_id",artMode.getDesigner().getId());
                            mContext.startActivity(intent);
                        }
                    }else{
                        Intent intent=new Intent(mContext, ProductAndArticleInfoActivity.class);
                        intent.putExtra("title",artMode.getTitle());
                        intent.putExtra("subtitle",artMode.getSubtitle());
                        intent.putExtra("image",artMode.getImage());
                        intent.putExtra("url",artMode.getUrl());
                        intent.putExtra("type",artMode.getType());
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    }
}
