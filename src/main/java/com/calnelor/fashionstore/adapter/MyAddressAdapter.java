/*
 * Lists saved AddressInfo entries with the contact's name and phone, the joined address, and a
 * mark on the default one. The type given to the constructor decides what a tap does. With 0, the
 * tap opens EditAddressActivity for a result with request code 101. With any other value, the
 * tapped address goes back as the hosting Activity's result and that Activity finishes. The host
 * is therefore an Activity, not just a Context.
 */
package com.calnelor.fashionstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.EditAddressActivity;
import com.calnelor.fashionstore.entity.AddressInfo;
import com.calnelor.fashionstore.util.AppUtil;

import java.util.List;

public class MyAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mContext;
    private List<AddressInfo> list;
    private int screenWidth;
    private RelativeLayout.LayoutParams params;
    /**
     * Checked on every tap, so it fixes the tap behaviour for the life of the adapter.
     */
    private int type;
    public MyAddressAdapter(Activity mContext,int type) {
        this.mContext = mContext;
        this.type = type;
        this.screenWidth = AppUtil.getScreenWidth(mContext);
        params = new RelativeLayout.LayoutParams((int) (screenWidth * 0.33), (int) (screenWidth * 0.18));
    }

    public void refresh(List<AddressInfo> addresses) {
        this.list = addresses;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.myaddress_item_layout, parent, false);
        return new FocusHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FocusHolder) holder).bindData(list.get(position));
    }


    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so nothing is bound before refresh.
        int count = 0;
        if (list != null && list.size() > 0) {
            count = list.size();
        }
        return count;
    }

    class FocusHolder extends RecyclerView.ViewHolder {
        private TextView username;
        private TextView address;
        private ImageView defaultselect;
        public FocusHolder(View itemView) {
            super(itemView);
            username = (TextView) itemView.findViewById(R.id.username);
            address = (TextView) itemView.findViewById(R.id.address);
            defaultselect = (ImageView)itemView.findViewById(R.id.default_address);
        }

        public void bindData(final AddressInfo addressInfo) {
            username.setText(addressInfo.getContact_name()+" "+addressInfo.getContact_phone());
            // The parts are joined with no separator, and any null part shows as the text "null"
            // through string concatenation.
            address.setText(addressInfo.getProvince()+addressInfo.getCity()+addressInfo.getDistrict()+addressInfo.getAddress());
            // Calling equals on the literal means a null is_default simply hides the mark. The
            // else branch is needed so a recycled row does not keep a previous row's mark.
            if("1".equals(addressInfo.getIs_default())){
                defaultselect.setVisibility(View.VISIBLE);
            }else {
                defaultselect.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(type == 0) {
                        Intent intent = new Intent(mContext, EditAddressActivity.class);
                        // The whole AddressInfo travels as an extra, so it has to be Serializable
                        // or Parcelable for this putExtra call to compile.
                        intent.putExtra("address", addressInfo);
                        // The result arrives in the host Activity's onActivityResult under request
                        // code 101.
                        mContext.startActivityForResult(intent, 101);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("address", addressInfo);
                        // The host's caller receives RESULT_OK with the chosen address under the
                        // key address, and finishing the host returns control to it.
                        mContext.setResult(Activity.RESULT_OK, intent);
                        mContext.finish();
                    }
                }
            });
        }
    }
}
