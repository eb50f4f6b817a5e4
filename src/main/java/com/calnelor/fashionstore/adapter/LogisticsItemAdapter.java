/*
 * Shows logistics tracking steps as a vertical timeline, one row per LogisticsResultInfo with its
 * time and its context text. onBindViewHolder tells each row whether it is first or last, and
 * bindData uses that to choose which dot and connecting lines appear and the text colour. The list
 * given to the constructor or to refresh is held by reference, and refresh redraws every row.
 */
package com.calnelor.fashionstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.entity.LogisticsResultInfo;

import java.util.List;

public class LogisticsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<LogisticsResultInfo> datas;

    public LogisticsItemAdapter(Context mContext, List<LogisticsResultInfo> infos) {
        this.mContext = mContext;
        datas = infos;
    }

    public void refresh(List<LogisticsResultInfo> emsInfo){
        this.datas = emsInfo;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_logistics_top_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DataHolder) holder).bindData(datas.get(position), position == datas.size() - 1, position == 0);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so a null list from the constructor is allowed.
        return datas == null || datas.size() == 0 ? 0 : datas.size();
    }


    class DataHolder extends RecyclerView.ViewHolder {
        TextView emsDate;
        TextView emsAdress;
        TextView topIcon;
        TextView tvDotbig;
        TextView tvTopLine;
        TextView tvbottomLine;

        public DataHolder(View itemView) {
            super(itemView);
            emsDate = (TextView) itemView.findViewById(R.id.ems_date);
            emsAdress = (TextView) itemView.findViewById(R.id.ems_adress);
            topIcon = (TextView) itemView.findViewById(R.id.tvDot);
            tvDotbig = (TextView) itemView.findViewById(R.id.tvDotbig);
            tvTopLine = (TextView) itemView.findViewById(R.id.tvTopLine);
            tvbottomLine = (TextView) itemView.findViewById(R.id.tvbottomLine);
        }

        /**
         * Only visibility and colour change per row, so every branch must set all three lines and
         * the colour, or a recycled row would keep a previous row's state.
         */
        private void bindData(LogisticsResultInfo dataBean, boolean lastData, boolean isTop) {
            emsDate.setText(dataBean.getTime());
            emsAdress.setText(dataBean.getContext());
            // The final entry draws no big dot and no line below it, and its text is grey. Its
            // line above joins the previous entry, unless it is the only one.
            if (lastData) {
                tvDotbig.setVisibility(View.GONE);
                tvTopLine.setVisibility(isTop ? View.GONE : View.VISIBLE);
                tvbottomLine.setVisibility(View.GONE);
                emsAdress.setTextColor(Color.parseColor("#999999"));
            } else {
                // The top entry of several shows the big dot and the line below but no line above,
                // in black. Middle entries show both lines without the big dot, in grey.
                if (isTop) {
                    tvDotbig.setVisibility(View.VISIBLE);
                    tvTopLine.setVisibility(View.GONE);
                    tvbottomLine.setVisibility(View.VISIBLE);
                    emsAdress.setTextColor(Color.parseColor("#000000"));
                } else {
                    tvDotbig.setVisibility(View.GONE);
                    tvTopLine.setVisibility(View.VISIBLE);
                    tvbottomLine.setVisibility(View.VISIBLE);
                    emsAdress.setTextColor(Color.parseColor("#999999"));
                }
            }
        }
    }
}
