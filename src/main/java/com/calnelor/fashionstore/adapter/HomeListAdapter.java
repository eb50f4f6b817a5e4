/*
 * Shows a vertical list of CategoryInfo entries as screen-wide image cards with a title. refresh
 * swaps in the list and redraws it. getItemViewType picks the video layout only for position 0
 * when that entry's url type is 2, and onCreateViewHolder and onBindViewHolder branch on the same
 * ordinal, so each holder is cast to the class it was built as. Each holder kind sizes its image
 * from the adapter's screenWidth and caches one LayoutParams on the adapter. A tap on any card
 * opens ProductAndArticleInfoActivity with the entry's url and type when the entry has info.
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
import com.calnelor.fashionstore.entity.CategoryInfo;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<CategoryInfo> list;
    /**
     * Read once in the constructor; every card width below is this value.
     */
    private int screenWidth;
    /**
     * Each of these is filled on the first bind of its holder kind and then reused by every later
     * holder of that kind, so all cards of one kind get the same size.
     */
    private RelativeLayout.LayoutParams videoparams;
    private RelativeLayout.LayoutParams otherparams;

    /**
     * The ordinals serve as the int view types, VIDEO being 0 and OTHER 1, so reordering the
     * constants changes the values compared below.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_VIDEO,
        ITEM_TYPE_OTHER
    }

    public HomeListAdapter(Context mContext) {
        this.mContext = mContext;
        this.screenWidth = AppUtil.getScreenWidth(mContext);
    }

    /**
     * Keeps a reference to the given list rather than a copy, and redraws every row.
     */
    public void refresh(List<CategoryInfo> categories) {
        this.list = categories;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_VIDEO.ordinal()) {
            return new VideoHolder(LayoutInflater.from(mContext).inflate(R.layout.home_list_video_item_layout, parent, false));
        }
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.home_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the view type for this position so the cast matches the holder class that
        // onCreateViewHolder built for that type.
        if (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_VIDEO.ordinal()) {
            ((VideoHolder) holder).bindData(list.get(position));
        } else {
            ((FocusHolder) holder).bindData(list.get(position));
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Both conditions are needed: a url type of 2 at any later position still gets the
        // ordinary card layout.
        if (2 == list.get(position).getUrl_type() && position == 0) {
            return ITEM_TYPE.ITEM_TYPE_VIDEO.ordinal();
        } else {
            return ITEM_TYPE.ITEM_TYPE_OTHER.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been set or it is empty, so no row is bound before refresh
        // supplies data.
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
            // height-to-width ratio of the image
            double value = 0.74;
            // The ratio comes from the image's own size when both sides are positive. For example,
            // 800 wide by 600 high gives 0.75; a missing image or a zero side keeps 0.74.
            if (categoryInfo.getImages() != null) {
                int height = categoryInfo.getImages().getHeight();
                int width = categoryInfo.getImages().getWidth();
                if (height > 0 && width > 0) {
                    value = (double) height / width;
                }
            }
            // Only the first bound ordinary card sets the size. With screenWidth 1080 and ratio
            // 0.75 the image becomes 1080 by 810 px, and later cards keep that size whatever their
            // own ratio.
            if (otherparams == null) {
                otherparams = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                otherparams.width = screenWidth;
                otherparams.height = (int) (screenWidth * value);
            }
            bigImage.setLayoutParams(otherparams);

            // With no images, Glide is handed a null url.
            Glide.with(mContext).load(categoryInfo.getImages() != null ? categoryInfo.getImages().getUrl() : null).into(bigImage);
            title.setText(categoryInfo.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProductAndArticleInfoActivity.class);
                    // Without info, the activity is started with neither extra.
                    if (categoryInfo.getInfo() != null)
                        intent.putExtra("url", categoryInfo.getInfo().getUrl());
                    if (categoryInfo.getInfo() != null)
                        intent.putExtra("type", categoryInfo.getInfo().getType());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView bigImage;
        private TextView title;
        private TextView date;

        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
        }

        public void bindData(final CategoryInfo categoryInfo) {
            // height-to-width ratio of the image
            double value = 0.565;
            if (categoryInfo.getImages() != null) {
                int height = categoryInfo.getImages().getHeight();
                int width = categoryInfo.getImages().getWidth();
                if (height > 0 && width > 0) {
                    value = (double) height / width;
                }
            }
            if (videoparams == null) {
                videoparams = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                videoparams.width = screenWidth;
                videoparams.height = (int) (screenWidth * value);
            }
            bigImage.setLayoutParams(videoparams);
            // asBitmap makes Glide decode the image as a still bitmap.
            Glide.with(mContext).load(categoryInfo.getImages() != null ? categoryInfo.getImages().getUrl() : null).asBitmap().into(bigImage);
            title.setText(categoryInfo.getTitle());
            // The date is formatted from the info's created_at, or left empty when the entry has
            // no info.
            date.setText(categoryInfo.getInfo() != null ? AppUtil.formatTime(categoryInfo.getInfo().getCreated_at()) : "");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProductAndArticleInfoActivity.class);
                    if (categoryInfo.getInfo() != null)
                        intent.putExtra("url", categoryInfo.getInfo().getUrl());
                    if (categoryInfo.getInfo() != null)
                        intent.putExtra("type", categoryInfo.getInfo().getType());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
