/*
 * Lists show entries as RecyclerView cards with a landscape cover image and a title, and opens
 * ProductAndArticleInfoActivity on tap. Data arrives either through the first constructor or later
 * through refresh, which replaces the list, and add, which appends and creates a list when none
 * exists; each is followed by notifyDataSetChanged. The first holder sizes its image params from
 * the screen width, and every later holder reuses that object. The tap handler translates the
 * entry's own type code into the type extra the activity receives.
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
import com.calnelor.fashionstore.entity.StartShowContent;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class StartShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null when the one-argument constructor is used, until refresh or add runs.
     */
    private List<StartShowContent> infos;
    private Context mContext;
    private int screenWidth;
    private RelativeLayout.LayoutParams params;

    public StartShowAdapter(Context mContext, List<StartShowContent> infos) {
        this.infos = infos;
        this.mContext = mContext;
        screenWidth = AppUtil.getScreenWidth(mContext);
    }

    /**
     * Leaves infos null, so the list shows zero items until data is supplied.
     */
    public StartShowAdapter(Context mContext) {
        this.mContext = mContext;
        screenWidth = AppUtil.getScreenWidth(mContext);
    }

    public void refresh(List<StartShowContent> list){
        this.infos = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the existing list object, which may be one the caller still holds.
     */
    public void add(List<StartShowContent> list){
        if (infos == null){
            infos = new ArrayList<>();
        }
        this.infos.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.start_show_adapter_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         ((FocusHolder)holder).bindData(infos.get(position));
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A null list and an empty list both count as zero items.
        if (infos != null && infos.size() > 0){
            size = infos.size();
        }
        return size;
    }

    class FocusHolder extends RecyclerView.ViewHolder {


        private TextView title;
        private ImageView bigImage;

        public FocusHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            // Set once from the first inflated image and shared afterwards, so all cards use the
            // same size.
            if (params == null){
                params = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                // The image is 55.6% of the screen width wide and 41.7% of it tall; on a 1080 px
                // screen that is (int)600.48 = 600 by (int)450.36 = 450.
                params.width = (int)(screenWidth * 0.556);
                params.height = (int)(screenWidth * 0.417);
            }
            bigImage.setLayoutParams(params);
        }

        public void bindData(final StartShowContent showContent){
            Glide.with(mContext).load(showContent.getPicture()).into(bigImage);
            title.setText(showContent.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ProductAndArticleInfoActivity.class);
                    intent.putExtra("url", showContent.getHref());
                    // Codes 1 to 4 are remapped (2 to 3, 1 to 1, 3 to 4, 4 to 2); any other code,
                    // including 0 or a negative value, is passed through as is.
                    int type = showContent.getType();
                    if (type == 2){
                        intent.putExtra("type", 3);
                    }else if (type == 1){
                        intent.putExtra("type", 1);
                    }else if (type == 3){
                        intent.putExtra("type", 4);
                    }else if (type == 4){
                        intent.putExtra("type", 2);
                    }else{
                        intent.putExtra("type", type);
                    }

                    // Unlike ProductSmallAdapter, this adds no id extra; only url and type reach
                    // the activity.
                    mContext.startActivity(intent);
                }
            });
        }
    }

}
