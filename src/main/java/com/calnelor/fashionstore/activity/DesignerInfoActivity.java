/*
 * Shows a designer's profile page: an avatar, name, description, an optional video, a horizontal
 * strip of ad entries and a two-column grid of products. onCreate reads designer_id, and initView
 * builds the grid with its header and footer and then calls initData. When the designer info
 * arrives, initDesignerInfo fills the header and builds a column-title tile, and only then does
 * getlist load the products. The tile is inserted into the product list before it reaches the
 * adapter. Video playback is released on pause, and the back key goes to the player first.
 */
package com.calnelor.fashionstore.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.adapter.ProductMasonryAdapter;
import com.calnelor.fashionstore.adapter.StartShowAdapter;
import com.calnelor.fashionstore.entity.DesignerInfo;
import com.calnelor.fashionstore.entity.ImageInfo;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.entity.VideoInfo;
import com.calnelor.fashionstore.irecycleview.IRecyclerView;
import com.calnelor.fashionstore.irecycleview.OnRefreshListener;
import com.calnelor.fashionstore.irecycleview.footer.LoadMoreFooterView;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.GlideCircleWithBorder;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;
import com.calnelor.fashionstore.view.JzViewOutlineProvider;
import com.calnelor.fashionstore.view.JzvdStdShowTitleAfterFullscreen;

import java.util.List;

/**
 * 设计师详情页面
 */
public class DesignerInfoActivity extends SwipeBackActivity implements View.OnClickListener, OnRefreshListener {
    /**
     * Used for the info request, the product request and the extra passed on by the footer link.
     */
    private String designerId;
    private IRecyclerView recyclerView;
    private LinearLayout headerView;
    private LinearLayout footerView;
    private ImageView user_background;
    private ImageView headImage;
    private TextView nameText;
    private TextView desText;
    /**
     * Computed once from the player's own layout params and kept for later calls.
     */
    private LinearLayout.LayoutParams params;
    private LoadMoreFooterView loadMoreFooterView;
    private JzvdStdShowTitleAfterFullscreen player;
    private StartShowAdapter showAdapter;
    private  RecyclerView showProductsRecycle;
    private  LinearLayout start_show_layout;
    private int screenWidth;
    private ProductMasonryAdapter adapter;
    private DesignerInfo designerInfo;
    /**
     * A placeholder product with a null id whose only content is the column-title image; getlist
     * inserts it into every product list.
     */
    private ProductInfo designer_Tag;
    /**
     * Kept from the last reply that carried video info; a later reply without video does not clear
     * it.
     */
    private VideoInfo videoInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_info_layout);
        designerId = getIntent().getStringExtra("designer_id");
        initView();
    }

    private void initView() {
        screenWidth = AppUtil.getScreenWidth(this);
        recyclerView = (IRecyclerView) findViewById(R.id.irecyclerview);
        findViewById(R.id.back_button).setOnClickListener(this);
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.designer_header_view,null);
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.designer_foot_view,null);
        headImage = (ImageView) headerView.findViewById(R.id.user_header);
        start_show_layout = (LinearLayout)headerView.findViewById(R.id.start_show_layout);
        // The banner image is looked up in the activity layout, not in the header.
        user_background = (ImageView) findViewById(R.id.user_background);
        nameText = (TextView)headerView.findViewById(R.id.username);
        desText = (TextView)headerView.findViewById(R.id.user_des);
        player = (JzvdStdShowTitleAfterFullscreen) headerView.findViewById(R.id.videoview);
        if (params == null) {
            params = (LinearLayout.LayoutParams) player.getLayoutParams();
            // Example: on a screen 1080 wide the width is 993 (from 993.6) and the height is 558
            // (from 993 × 0.562).
            params.width =(int)(screenWidth * 0.92);
            params.height =(int) (params.width * 0.562);
        }
        player.setLayoutParams(params);
        showProductsRecycle = (RecyclerView)headerView.findViewById(R.id.recyclerview);
        // A horizontal list inside the header that holds the ad entries.
        showProductsRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        showAdapter = new StartShowAdapter(this);
        showProductsRecycle.setAdapter(showAdapter);
        // Products are laid out in two staggered vertical columns below the header.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footerView);
        footerView.setOnClickListener(this);
        loadMoreFooterView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        adapter = new ProductMasonryAdapter(this);
        recyclerView.setIAdapter(adapter);
        // Pull-to-refresh is turned off, and the first load starts on the next line.
        recyclerView.setRefreshEnabled(false);
        initData(designerId);
    }
    private void initDesignerInfo(){
        // With no profile URL the default avatar is used; otherwise the image is loaded as a
        // bitmap and passed through GlideCircleWithBorder with a white border colour.
        if (!TextUtils.isEmpty(designerInfo.getProfile())){
            Glide.with(getApplicationContext())
                    .load(designerInfo.getProfile())
                    .asBitmap()
                    .placeholder(R.drawable.defaut_head)
                    .transform(new BitmapTransformation[]{new GlideCircleWithBorder(this,2,getResources().getColor(R.color.white))})
                    .into(headImage);
        }else {
            headImage.setImageResource(R.drawable.defaut_head);
        }
        // The column-title tile is built only once per activity. Without both its height and
        // width the size stays 0 (unknown); parseInt throws NumberFormatException if one is not
        // numeric.
        if (designer_Tag == null){
            designer_Tag = new ProductInfo();
            designer_Tag.setId(null);
            ImageInfo image = new ImageInfo();
            boolean sized = !TextUtils.isEmpty(designerInfo.getColumn_title_height()) && !TextUtils.isEmpty(designerInfo.getColumn_title_width());
            image.setHeight(sized ? Integer.parseInt(designerInfo.getColumn_title_height()) : 0);
            image.setUrl(designerInfo.getColumn_title());
            image.setWidth(sized ? Integer.parseInt(designerInfo.getColumn_title_width()) : 0);
            designer_Tag.setImages(image);
        }
        nameText.setText(designerInfo.getName());
        desText.setText(designerInfo.getDescription());
        // Without video info the player keeps whatever visibility the layout gave it.
        if (videoInfo != null){
            player.setVisibility(View.VISIBLE);
            player.setUp(videoInfo.getPlayurl()
                    , "", JzvdStd.SCREEN_WINDOW_LIST);
            // Outline clipping for rounded corners needs API 21 or later, so older devices show
            // square corners.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                player.setOutlineProvider(new JzViewOutlineProvider(10.0F));//给JzVideo加个圆角
                player.setClipToOutline(true);//Jzvideo切圆角
            }
            // The cover image is shown as the player's thumbnail until playback starts.
            Glide.with(this).load(designerInfo.getCoverurl()).into(player.thumbImageView);
        }
        Glide.with(this).load(designerInfo.getBanner()).into(user_background);

    }
    @Override
    public void onRefresh() {
        // Hides the load-more footer before reloading everything.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        if (AppUtil.isNetworkAvailable(this)) {
            initData(designerId);
        } else {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
    }
    //初始化数据
    private void initData(String id){
        if (!AppUtil.isNetworkAvailable(this)){
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
        else {
            CustomProgress.show(this);
            new RetroFitUtil<>(this,RetroFactory.getIstance().getService().getDesignerInfo(id)).request(new ResponseListener<DesignerInfo>() {
                @Override
                public void onSuccess(DesignerInfo result) {
                    CustomProgress.dismiss();
                    // A null result leaves the header untouched, but the refresh state below is
                    // still reset.
                    if (result != null){
                        designerInfo = result;
                        if (result.getVideoinfo() != null) {
                            videoInfo = result.getVideoinfo();
                        }
                        initDesignerInfo();
                        // Products are requested only after the info has arrived, so designer_Tag
                        // is already built when getlist inserts it.
                        getlist(designerId);
                        // The ad strip is shown only when the reply has at least one entry.
                        if (result.getAd() != null && result.getAd().size() > 0){
                            start_show_layout.setVisibility(View.VISIBLE);
                            showAdapter.refresh(result.getAd());

                        }else {
                            start_show_layout.setVisibility(View.GONE);
                        }

                    }
                    recyclerView.setRefreshing(false);
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                    recyclerView.setRefreshing(false);
                    // A failed info request hides the entire list, header included.
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }
    }
    //获取设计师的商品列表
    private void getlist(String designerId){
        if (!AppUtil.isNetworkAvailable(this)){
            ToastUtil.show(getString(R.string.network_is_unavailable));
        }
        else {
            // Every other filter is passed as an empty string.
            new RetroFitUtil<>(this,RetroFactory.getIstance().getService().getProductList(designerId,"","","","","","6")).request(new ResponseListener<List<ProductInfo>>() {
                @Override
                public void onSuccess(List<ProductInfo> result) {
                    // An empty result keeps whatever the adapter already shows.
                    if (result != null && result.size() >0){
                        if (designer_Tag != null){
                            // The tile becomes the second cell; for example, [A, B, C] becomes [A,
                            // tile, B, C]. Index 1 is valid because the list is known to be
                            // non-empty.
                            result.add(1,designer_Tag);
                        }
                        adapter.refresh(result);
                    }
                    recyclerView.setRefreshing(false);
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                    recyclerView.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press, the activity stays open.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every video player whenever the activity leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            // A tap on the footer opens the full product list for the same designer.
            case R.id.footerview:
                    Intent intent = new Intent();
                    intent.setClass(this,ProductListActivity.class);
                    intent.putExtra("designer_id",designerId);
                    startActivity(intent);
                break;
            default:
                break;
        }
    }
}
