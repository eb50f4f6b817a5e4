/*
 * Shows the shopping cart in a RecyclerView and keeps the row selection in the static
 * ShopCarFragment.selectedMap, where each sku id is both key and value. FocusHolder builds each
 * row and reads ShopCarFragment.isEditMode to choose between the editing layout with checkboxes
 * and the normal layout with stock and listing state. The plus and minus buttons go through
 * EditShoppingCar, which shows a progress dialog and sends the request. On success it finds the
 * row again by sku, updates its count through notifyItemDataChanged with payload 1 so only the
 * count text is redrawn, and notifies the ItemCheckChangeListener. clearnShoppingCar joins either
 * the selected skus or all listed skus with commas and sends one remove request, whose result goes
 * to the caller's listener.
 */
package com.calnelor.fashionstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.fragment.ShopCarFragment;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

public class ProductShopCarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<ProductInfo> infos;
    private Context mContext;
    private RelativeLayout.LayoutParams params;
    private int screenWidth;
    public int type = 0;
    /**
     * Receives itemCheckChangeEvent(true) after a checkbox click and false after a quantity
     * request succeeds. When it is a ShopCarFragment, opening a product's details also calls
     * setdefaultState(500) on it.
     */
    ItemCheckChangeListener itemCheckChangeListener;

    public ProductShopCarAdapter(Context context,int type) {
        this.type=type;
        mContext = context;
        screenWidth = AppUtil.getScreenWidth(mContext);
        // Stable ids come from the sku; see getItemId.
        this.setHasStableIds(true);
    }
    public void setItemCheckChangeListener(ItemCheckChangeListener listener){
     this.itemCheckChangeListener=listener;
    }

    /**
     * The selectionChanged flag is true when the event comes from a checkbox toggle and false when
     * it follows a change of count.
     */
    public interface ItemCheckChangeListener{
         public void itemCheckChangeEvent(boolean selectionChanged);
    }

    public List<ProductInfo> getInfos() {
        return infos;
    }

    /**
     * Replaces the list without touching selectedMap, so selections of skus no longer listed stay
     * in the map. Only clearnShoppingCar(true, ...) still sends those skus, while getSelectCount
     * ignores them.
     */
    public void refresh(List<ProductInfo> list) {
        this.infos = list;
        this.notifyDataSetChanged();

    }

    /**
     * Only fills selectedMap and does not notify the adapter; checkboxes show the new state once
     * rows are bound again, because bindData reads the map.
     */
    public void selectAll(){
        if(infos!=null&&infos.size()>0){
            for (ProductInfo productInfo : infos) {
                if(!ShopCarFragment.selectedMap.containsKey(productInfo.getSku_id())){
                    ShopCarFragment.selectedMap.put(productInfo.getSku_id(),productInfo.getSku_id());
                }
            }
        }
    }

    /**
     * Removes only the skus of listed rows; map entries for skus outside infos are left in place.
     */
    public void clearSelectAll(){
        if(infos!=null&&infos.size()>0){
            for (ProductInfo productInfo : infos) {
                if(ShopCarFragment.selectedMap.containsKey(productInfo.getSku_id())){
                    ShopCarFragment.selectedMap.remove(productInfo.getSku_id());
                }
            }
        }
    }

    /**
     * Counts listed rows whose sku is selected. For example, with three rows where two are
     * selected and the map also holds one unlisted sku, the result is 2.
     */
    public int getSelectCount(){
        int count=0;
        if(infos!=null&&infos.size()>0){
            for (ProductInfo productInfo : infos) {
                if(ShopCarFragment.selectedMap.containsKey(productInfo.getSku_id())){
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * A linear scan that returns the first row with an equal sku, or null when there is none or
     * the list is empty. The skuid argument is dereferenced, so it must not be null.
     */
    public ProductInfo getProductWithSkuid(String skuid){

        if(infos!=null&&infos.size()>0){
            for (ProductInfo productInfo : infos) {
                if(skuid.equals(productInfo.getSku_id())){
                    return  productInfo;
                }
            }
        }
      return null;
    }

    /**
     * Creates a list on first use, appends, and redraws all rows.
     */
    public void add(List<ProductInfo> list) {
        if (this.infos == null) {
            this.infos = new ArrayList<>();
        }
        this.infos.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.product_shop_car_adapter_item_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FocusHolder focusHolder = (FocusHolder) holder;
        focusHolder.bindData(position);

    }

    /**
     * No payload means a full bind. Otherwise only the first payload is read as an Integer: 1
     * rewrites just the count text from the current item, and any other value leaves the row
     * untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        if (payloads == null || payloads.size() < 1) {
            //一次刷新
            onBindViewHolder(holder, position);
        } else {
            ProductInfo productInfo = infos.get(position);
            // 二次刷新，对个别位置的条目进行刷新
            int type = (Integer) payloads.get(0);
            switch (type) {
                case 1:
                    FocusHolder sFocusHolder = (FocusHolder) holder;
                    sFocusHolder.count.setText(productInfo.getNums_in_cart());
                    break;
                default:
                    break;
            }


        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the sku, so a row keeps its id when the list is reordered or shortened, as
        // setHasStableIds(true) in the constructor requires.
        return infos.get(position).getSku_id().hashCode();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (infos != null && infos.size() > 0) {
            count = infos.size();
        }
        return count;
    }

    /**
     * Created with the layout chosen by isEditMode, bound through bindData, and reached in the
     * payload path only through its count field.
     */
    class FocusHolder extends RecyclerView.ViewHolder {


        CheckBox checkBox;
        Button productState;
        private ImageView bigImage;
        private TextView title, count, price,sku_textView,sku_edit_textView,store;
        Button addButton, subButton;


        public FocusHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_button);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            sku_edit_textView=(TextView)itemView.findViewById(R.id.sku_text_edit);
            store=(TextView)itemView.findViewById(R.id.store);
            sku_textView=(TextView)itemView.findViewById(R.id.sku_text);
            productState = (Button) itemView.findViewById(R.id.unvisible_button);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            count = (TextView) itemView.findViewById(R.id.count_textView);
            addButton = (Button) itemView.findViewById(R.id.add_button);
            subButton = (Button) itemView.findViewById(R.id.sub_button);
            // isEditMode is read once when the holder is created. A holder keeps this choice of
            // sku view until it is recreated.
            if(ShopCarFragment.isEditMode){
                sku_textView.setVisibility(View.GONE);
                sku_edit_textView.setVisibility(View.VISIBLE);
            }else{
                sku_textView.setVisibility(View.VISIBLE);
                sku_edit_textView.setVisibility(View.GONE);
            }

        }


        @SuppressLint("ResourceAsColor")
        public void bindData(int position) {
            final ProductInfo productInfo = infos.get(position);
            if (productInfo != null) {

                // Glide's dontAnimate skips the fade, so a picture reloaded during a rebind
                // replaces the old one at once.
                Glide.with(mContext).load(productInfo.getImages().getUrl()).dontAnimate().into(bigImage);

                title.setText(productInfo.getName());
                price.setText("¥" + productInfo.getSelling_price());
                // The checkbox state comes from selectedMap on every bind, so a recycled holder
                // never shows the selection of the row it held before.
                checkBox.setChecked(ShopCarFragment.selectedMap.containsKey(productInfo.getSku_id()));
                count.setText(productInfo.getNums_in_cart());
                sku_textView.setText(productInfo.getSku_data());
                sku_edit_textView.setText(productInfo.getSku_data());
               //如果购买数量大于库存
                if(!TextUtils.isEmpty(productInfo.getStore()) && Integer.parseInt(productInfo.getNums_in_cart())>Integer.parseInt(productInfo.getStore())){
                    store.setVisibility(View.VISIBLE);
                    if(Integer.parseInt(productInfo.getStore())>0){
                        store.setText("仅剩 "+productInfo.getStore()+" 件");
                    }else {
                        store.setVisibility(View.GONE);
                    }

                }else {
                    store.setVisibility(View.GONE);
                }
                //如果备货中
                if(ShopCarFragment.isEditMode){
                    checkBox.setVisibility(View.VISIBLE);
                    productState.setVisibility(View.GONE);
                }else {
                    // Status "1" restores the colours and views the other branch changes. The
                    // label "无货" is prepared here but shown only when store is empty or not above
                    // 0; for example, a store of "0" shows it greyed on its normal background.
                    if ("1".equals(productInfo.getStatus())) {
                        productState.setTextColor(mContext.getResources().getColor(R.color.black));
                        title.setTextColor(mContext.getResources().getColor(R.color.black));
                        // A holder last bound to a delisted item gets back what that branch changed.
                        price.setTextColor(Color.parseColor("#E0312F"));
                        checkBox.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.VISIBLE);
                        subButton.setVisibility(View.VISIBLE);
                        productState.setText("无货");
                        if (!TextUtils.isEmpty(productInfo.getStore()) && Integer.parseInt(productInfo.getStore()) > 0) {
                            productState.setVisibility(View.GONE);
                            // The count is turned black only here; in the out-of-stock case it
                            // keeps whatever colour the holder had.
                            count.setTextColor(mContext.getResources().getColor(R.color.black));
                        } else {
                            productState.setVisibility(View.VISIBLE);
                            productState.setBackgroundResource(R.drawable.shape_unvisible_button_bg);
                            productState.setTextColor(Color.parseColor("#bbbbbb"));
                        }
                    } else {
                        // Any status other than "1" greys the title and price and hides the
                        // checkbox. The buttons become INVISIBLE, so they still keep their space
                        // in the layout.
                        title.setTextColor(mContext.getResources().getColor(R.color.unablebuy_text_color));
                        price.setTextColor(mContext.getResources().getColor(R.color.unablebuy_text_color));
                        checkBox.setVisibility(View.GONE);
                        productState.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.INVISIBLE);
                        subButton.setVisibility(View.INVISIBLE);
                        productState.setText("下架");
                        productState.setTextColor(Color.parseColor("#ffffff"));
                        productState.setBackgroundResource(R.drawable.shape_unsell_button_bg);
                    }
                }

                // Only status "1" rows open details, passing the sku id, url and type 4.
                // setdefaultState(500) is called first, but only when the listener is a
                // ShopCarFragment.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                     //点击名字打开详情
                        if ("1".equals(productInfo.getStatus())) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ProductAndArticleInfoActivity.class);
                            intent.putExtra("id", productInfo.getSku_id());
                            intent.putExtra("url", productInfo.getUrl());
                            intent.putExtra("type", 4);
                            if (itemCheckChangeListener != null && itemCheckChangeListener instanceof ShopCarFragment) {
                                ((ShopCarFragment)itemCheckChangeListener).setdefaultState(500);
                            }
                            mContext.startActivity(intent);
                        }
                    }
                });

                bigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击图片打开详情
                        if ("1".equals(productInfo.getStatus())) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ProductAndArticleInfoActivity.class);
                            intent.putExtra("id", productInfo.getSku_id());
                            intent.putExtra("url", productInfo.getUrl());
                            intent.putExtra("type", 4);
                            if (itemCheckChangeListener != null && itemCheckChangeListener instanceof ShopCarFragment) {
                                ((ShopCarFragment)itemCheckChangeListener).setdefaultState(500);
                            }
                            mContext.startActivity(intent);
                        }
                    }
                });
                // No position is captured here; EditShoppingCar finds the row by sku when the
                // response arrives.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditShoppingCar(0, productInfo.getSku_id());
                    }
                });
                subButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A count string of exactly "1" shows a toast and sends nothing, so this
                        // button cannot take a row below one item.
                        if("1".equals(productInfo.getNums_in_cart())){
                            ToastUtil.show(mContext.getString(R.string.str_shopcar_one));
                        }else {
                            EditShoppingCar(1, productInfo.getSku_id());
                        }

                    }
                });
                // The click has already toggled the checkbox; the branch records the new state in
                // selectedMap and then reports a selection change.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(true);
                            ShopCarFragment.selectedMap.put(productInfo.getSku_id(),productInfo.getSku_id());
                        } else {
                            checkBox.setChecked(false);
                            ShopCarFragment.selectedMap.remove(productInfo.getSku_id());
                        }
                        if(itemCheckChangeListener!=null){
                            itemCheckChangeListener.itemCheckChangeEvent(true);
                        }
                    }
                });
            }
        }


    }

    /**
     * After editNums_in_cart, the type is passed as the payload. With 1, the payload overload of
     * onBindViewHolder redraws only the count text.
     */
    public void notifyItemDataChanged(int position, boolean isadd, int type) {
        infos.get(position).editNums_in_cart(isadd);
        notifyItemChanged(position, type);
    }

    /**
     * Type 0 adds and any other value subtracts. The progress dialog is shown only when a request
     * is sent, and both onSuccess and onFail dismiss it.
     */
    private void EditShoppingCar(int type, final String sku_id) {
        if (!AppUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext.getString(R.string.network_is_unavailable));
        } else {
            CustomProgress.show(mContext);
            if (type == 0) {
                new RetroFitUtil<>(mContext, RetroFactory.getIstance().getService().addToShoppingCar(UserInfoUtil.getUserToken(mContext), sku_id))
                        .request(new ResponseListener<String>() {
                    @Override
                    public void onSuccess( String o) {
                        CustomProgress.dismiss();
                        // The list may have been reloaded meanwhile: the row is found by its sku.
                        int at = infos == null ? -1 : infos.indexOf(getProductWithSkuid(sku_id));
                        if (at >= 0)
                            notifyItemDataChanged(at, true,1);
                        // Called even when the row was not found again, so the listener can
                        // refresh totals after any successful change of quantity.
                        if(itemCheckChangeListener!=null){
                            itemCheckChangeListener.itemCheckChangeEvent(false);
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        CustomProgress.dismiss();
                    }


                });
            } else {
                new RetroFitUtil<>(mContext, RetroFactory.getIstance().getService().subFromShoppingCar(UserInfoUtil.getUserToken(mContext), sku_id))
                        .request(new ResponseListener<String>() {
                    @Override
                    public void onSuccess( String o) {
                        CustomProgress.dismiss();
                        // The list may have been reloaded meanwhile: the row is found by its sku.
                        int at = infos == null ? -1 : infos.indexOf(getProductWithSkuid(sku_id));
                        if (at >= 0)
                            notifyItemDataChanged(at, false,1);
                        if(itemCheckChangeListener!=null){
                            itemCheckChangeListener.itemCheckChangeEvent(false);
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        CustomProgress.dismiss();
                    }


                });
            }
        }
    }


    /**
     * With selected true, the skus come from selectedMap's values and may include skus not in the
     * current list; with false, every listed sku is sent. For example, rows a and b give "a,b". An
     * empty string sends nothing, and so does a missing network; in both cases the listener is
     * never called. The progress dialog is shown here but nothing in this method dismisses it.
     */
    public void clearnShoppingCar(boolean selected, ResponseListener listener){
        String skus="";
        if(selected){
            if(ShopCarFragment.selectedMap.size()>0){
                for(String skuid:ShopCarFragment.selectedMap.values()){
                    // The first id is taken alone and each later one is appended after a comma, so
                    // the string has no leading or trailing separator.
                    if(!TextUtils.isEmpty(skus)){
                        skus=skus+","+skuid;
                    }else{
                        skus=skuid;
                    }

                }
            }
        }else {

            if(infos!=null&&infos.size()>0){
                for(ProductInfo productInfo:infos){
                    if(!TextUtils.isEmpty(skus)){
                        skus=skus+","+productInfo.getSku_id();
                    }else{
                        skus=productInfo.getSku_id();
                    }
                }
            }
        }


        if (!AppUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext.getString(R.string.network_is_unavailable));
        } else {
            if(!TextUtils.isEmpty(skus)){
                CustomProgress.show(mContext);
                new RetroFitUtil<>(mContext, RetroFactory.getIstance().getService().removeFromShoppingCar(UserInfoUtil.getUserToken(mContext), skus))
                        .request(listener);
            }
        }
    }
}
