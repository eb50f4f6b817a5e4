/*
 * Shows the product lines of an order in a RecyclerView, one row per OrderProductInfo in infos,
 * which refresh replaces and add appends to. FocusHolder fills each row with picture, name, price,
 * count and sku text, and wires the plus and minus buttons. Those buttons go through
 * EditShoppingCar, which checks the network and sends an add or subtract request for the row's sku
 * with the user's token. On success it calls notifyItemDataChanged, which calls editNums_in_cart
 * on the item and redraws that one row. An adapter built with type -1 hides the buttons and shows
 * the count as "X n".
 */
package com.calnelor.fashionstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<OrderInfo.ProductsBean.OrderProductInfo> infos;
    private Context mContext;
    private RelativeLayout.LayoutParams params;
    private int screenWidth;
    /**
     * Set once in the constructor. The value -1 makes a read-only list: holders hide both buttons
     * and the count gets an "X " prefix. Any other value keeps the buttons and shows the bare
     * number.
     */
    private int type = 0;

    public ProductOrderAdapter(Context context,int type) {
        this.type=type;
        mContext = context;
        screenWidth = AppUtil.getScreenWidth(mContext);
    }

    public List<OrderInfo.ProductsBean.OrderProductInfo> getInfos() {
        return infos;
    }

    /**
     * Keeps the caller's list object as it is, so a later add appends to that same list. Passing
     * null empties the view, because getItemCount then returns 0.
     */
    public void refresh(List<OrderInfo.ProductsBean.OrderProductInfo> list) {
        this.infos = list;
        this.notifyDataSetChanged();
    }

    /**
     * Creates a list only when none is held yet. It then redraws every row, not just the appended
     * range.
     */
    public void add(List<OrderInfo.ProductsBean.OrderProductInfo> list) {
        if (this.infos == null) {
            this.infos = new ArrayList<>();
        }
        this.infos.addAll(list);
        this.notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.product_order_adapter_item_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FocusHolder focusHolder = (FocusHolder) holder;
        focusHolder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null list and an empty one, so the adapter can be attached before
        // any data arrives.
        int count = 0;
        if (infos != null && infos.size() > 0) {
            count = infos.size();
        }
        return count;
    }

    class FocusHolder extends RecyclerView.ViewHolder {


        CheckBox checkBox;
        Button productState;
        private ImageView bigImage;
        private TextView title, count, price,sku_textView,sku_edit_textView;
        Button addButton, subButton;

        public FocusHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_button);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            sku_edit_textView=(TextView)itemView.findViewById(R.id.sku_text_edit);
            sku_textView=(TextView)itemView.findViewById(R.id.sku_text);
            productState = (Button) itemView.findViewById(R.id.unvisible_button);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            count = (TextView) itemView.findViewById(R.id.count_textView);
            addButton = (Button) itemView.findViewById(R.id.add_button);
            subButton = (Button) itemView.findViewById(R.id.sub_button);
            // The read-only sku text is always shown and the editable variant always hidden, since
            // this list never edits skus.
            sku_textView.setVisibility(View.VISIBLE);
            sku_edit_textView.setVisibility(View.GONE);
            // The adapter's type is read here, when the holder is created, and is not rechecked on
            // bind; type never changes after construction.
            if(type==-1){
                subButton.setVisibility(View.INVISIBLE);
                addButton.setVisibility(View.INVISIBLE);
            }
        }


        @SuppressLint("ResourceAsColor")
        public void bindData(int position) {
            // A null entry skips all binding, so a recycled holder keeps the texts, picture and
            // listeners of the row it showed before.
            final OrderInfo.ProductsBean.OrderProductInfo productInfo = infos.get(position);
            if (productInfo != null) {
                Glide.with(mContext).load(productInfo.getProduct_picture_url().getUrl()).into(bigImage);
                title.setText(productInfo.getProduct_name());
                price.setText("¥" + productInfo.getProduct_price());
               // In read-only mode, a number of 2 reads "X 2"; otherwise the raw number string is
               // shown.
               if(type==-1){
                   count.setText("X "+productInfo.getNumber());
               }else{
                   count.setText(productInfo.getNumber());
               }
               // The empty-text branch matters for recycled holders, which would otherwise keep
               // the previous row's sku text.
               if(productInfo.getExt_parameters()!=null){
                   sku_textView.setText(productInfo.getExt_parameters().getSku_data());
               }else{
                   sku_textView.setText("");
               }

                // The empty handler makes the picture clickable, but a tap on it does nothing.
                bigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // The position is captured at bind time and passed on unchanged; code 0 asks
                // EditShoppingCar to add, 1 to subtract.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditShoppingCar(position, 0, productInfo.getProduct_sku_id());
                    }
                });
                subButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditShoppingCar(position, 1, productInfo.getProduct_sku_id());
                    }
                });
            }
        }
    }

    /**
     * Updates the item through editNums_in_cart and redraws one row with no payload, so bindData
     * runs again for it in full.
     */
    public void notifyItemDataChanged(int position, boolean isadd) {
        infos.get(position).editNums_in_cart(isadd);
        super.notifyItemRangeChanged(position, 1);
    }

    /**
     * The int parameter shadows the adapter's type field: 0 sends addToShoppingCar, any other
     * value sends subFromShoppingCar. With no network only a toast is shown and no request is
     * made. onFail is empty, so a failed request leaves the row as it was.
     */
    private void EditShoppingCar(final int position, int type, String sku_id) {
        if (!AppUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext.getString(R.string.network_is_unavailable));
        } else {

            if (type == 0) {
                new RetroFitUtil<>(mContext, RetroFactory.getIstance().getService().addToShoppingCar(UserInfoUtil.getUserToken(mContext), sku_id))
                        .request(new ResponseListener<String>() {
                    @Override
                    public void onSuccess( String o) {
                        notifyItemDataChanged(position, true);
                    }

                    @Override
                    public void onFail(int code) {
                    }


                });
            } else {
                new RetroFitUtil<>(mContext, RetroFactory.getIstance().getService().subFromShoppingCar(UserInfoUtil.getUserToken(mContext), sku_id))
                        .request(new ResponseListener<String>() {
                    @Override
                    public void onSuccess( String o) {
                        notifyItemDataChanged(position, false);
                    }

                    @Override
                    public void onFail(int code) {
                    }


                });
            }
        }
    }

}
