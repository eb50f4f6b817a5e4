/*
 * Binds a list of orders to RecyclerView rows, each showing either one product's picture and name
 * or a horizontal strip of all its products, plus the order number, item count, state label and
 * total price. The numeric status decides which bottom buttons appear: pay with a live countdown,
 * cancel, or logistics. Countdown timers are kept in countDownCounters keyed by the pay button's
 * hash, so rebinding a recycled row stops its old timer first, and cancelAllTimers stops every
 * stored one. Cancelling goes through a confirmation dialog and then a network call that removes
 * the matching order from infos on success.
 */
package com.calnelor.fashionstore.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.LogisticsActivity;
import com.calnelor.fashionstore.activity.OrderInfoActivity;
import com.calnelor.fashionstore.activity.PayActivity;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until refresh or add is called; getItemCount treats null as an empty list. The list is
     * held by reference, not copied.
     */
    private List<OrderInfo> infos;

    /**
     * Returns the live backing list, so callers that change it affect the rows on the next redraw.
     */
    public List<OrderInfo> getInfos() {
        return infos;
    }

    /**
     * Held as an Activity rather than a plain Context because the dialog code needs
     * getLayoutInflater and the button handlers start activities from it.
     */
    private Activity mContext;
    /**
     * Maps a pay button's hashCode to the timer currently counting down on it, so one timer per
     * on-screen pay button is tracked.
     */
    private SparseArray<CountDownTimer> countDownCounters;//用于记录订单超时


    public OrderListItemAdapter(Activity context) {
        this.mContext = context;
        countDownCounters = new SparseArray<>();
    }



    /**
     * Replaces the whole list and redraws every row; passing null shows no rows.
     */
    public void refresh(List<OrderInfo>list) {

        infos = list;
        notifyDataSetChanged();
    }

    /**
     * Creates the backing list on first use so paging can start with add before any refresh, then
     * appends and redraws everything.
     */
    public void add(List<OrderInfo>list){

        if(infos == null){
            infos = new ArrayList<>();
        }
        infos.addAll(list);
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FocusHolder(LayoutInflater.from(mContext).inflate(R.layout.order_list_adapter_item_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FocusHolder)holder).bindData(position);
    }

    /**
     * Cancels each stored timer but leaves the entries in the map.
     */
    public void cancelAllTimers() {
        if (countDownCounters == null)
            return;
        int length = countDownCounters.size();
        // Walks the SparseArray by index and reaches each value through keyAt, since the keys are
        // button hashes and not positions.
        for (int i = 0; i < length; i++) {
            CountDownTimer cdt = countDownCounters.get(countDownCounters.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }


    @Override
    public int getItemCount() {

        int count = 0;
        if(infos != null && infos.size() > 0){
            count = infos.size();
        }
        return count;
    }



    /**
     * Looks up the row's views once per inflated layout. Because rows are recycled, bindData sets
     * the visibility of each toggled view again on every bind.
     */
    class FocusHolder extends RecyclerView.ViewHolder {
        private RecyclerView productsRecyclerView;
        private TextView title;
        private TextView price;
        private TextView order_no;
        private TextView order_state;
        private TextView count;
        private ImageView bigImage;
        private LinearLayout bottom_state;
        Button cancel_button;
        Button wuliu_button;
        Button pay_button;



        public FocusHolder(View itemView) {
            super(itemView);

            productsRecyclerView = (RecyclerView) itemView.findViewById(R.id.products);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            order_no = (TextView) itemView.findViewById(R.id.order_no);
            order_state = (TextView) itemView.findViewById(R.id.order_state);
            wuliu_button = (Button) itemView.findViewById(R.id.wuliu_button);
            cancel_button = (Button) itemView.findViewById(R.id.cancel_button);
            pay_button = (Button) itemView.findViewById(R.id.pay_button);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            count = (TextView) itemView.findViewById(R.id.count_textView);
            bottom_state = (LinearLayout) itemView.findViewById(R.id.bottom_state);

        }

        @SuppressLint("ResourceAsColor")
        public void bindData(final int position) {

            // A null entry leaves the row showing whatever the previous binding set.
            final OrderInfo orderInfo = infos.get(position);

            if (orderInfo != null) {


                List<OrderInfo.ProductsBean.OrderProductInfo> products = null;

                if (orderInfo.getProducts() != null) {
                    products = orderInfo.getProducts().getData();
                }

                // Exactly one product gets the large picture and name. Zero, several or a null
                // product list fall to the strip branch, which hands the list, possibly null, to
                // the horizontal adapter.
                if (products != null && products.size() == 1) {
                    //单个商品
                    OrderInfo.ProductsBean.OrderProductInfo productInfo = products.get(0);
                    productsRecyclerView.setVisibility(View.GONE);
                    bigImage.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(products.get(0).getProduct_picture_url().getUrl()).into(bigImage);
                    title.setText(productInfo.getProduct_name());

                } else {
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    // A new layout manager and adapter are created on every bind, so the strip
                    // always shows this order's products.
                    productsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

                    OrderListHorizontalListAdapter showAdapter = new OrderListHorizontalListAdapter(mContext, orderInfo.getOrder_no(), products);
                    productsRecyclerView.setAdapter(showAdapter);
                    // Opens the same detail screen as the whole row, passing the order number
                    // under "order".
                    productsRecyclerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, OrderInfoActivity.class);
                            intent.putExtra("order", orderInfo.getOrder_no());
                            mContext.startActivity(intent);
                        }
                    });


                    // INVISIBLE keeps the picture's space in the layout while the title is removed
                    // entirely with GONE.
                    bigImage.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, OrderInfoActivity.class);
                        intent.putExtra("order", orderInfo.getOrder_no());
                        mContext.startActivity(intent);
                    }
                });

                //获取订单状态
                int status = Integer.parseInt(orderInfo.getStatus());

                order_no.setText("订单编号:  " + orderInfo.getOrder_no());
                count.setText("共" + getProductCount(products) + "件商品");
                order_state.setText(getOrderStateWithStatus(status));
                // Adds product_amount_total and logistics_fee as BigDecimal so no float rounding
                // creeps in; for example "99.50" and "10" give "109.50". Both must be numeric
                // strings.
                price.setText(new BigDecimal(orderInfo.getProduct_amount_total()).add(new BigDecimal(orderInfo.getLogistics_fee())).toString());

                // Only statuses 1, 3, 4, -1 and 5 change the buttons; any other value leaves them
                // as the last binding of this recycled row set them.
                if (status == 1) {
                    //待付款
                    bottom_state.setVisibility(View.VISIBLE);
                    wuliu_button.setVisibility(View.GONE);
                    pay_button.setVisibility(View.VISIBLE);
                    cancel_button.setVisibility(View.VISIBLE);
                    //显示时间
                    CountDownTimer countDownTimer = countDownCounters.get(pay_button.hashCode());
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    // An end time of -1 means no deadline has been computed yet. expire_date is in
                    // seconds, so "1800" sets the deadline to now plus 1,800,000 ms. Storing it on
                    // the OrderInfo makes later binds count down from the same deadline instead of
                    // restarting.
                    if (orderInfo.getEnd_time() == -1) {
                        //第一次
                        long expire = Long.parseLong(orderInfo.getExpire_date()) * 1000;
                        orderInfo.setEnd_time(System.currentTimeMillis() + expire);
                    }
                    // Remaining milliseconds until the deadline; zero or less skips the timer and
                    // shows the timed-out text at once.
                    long time = orderInfo.getEnd_time() - System.currentTimeMillis();
                    if (time > 0) {
                        // Ticks once a second, turning the remaining milliseconds into whole
                        // seconds for getExpireTime.
                        countDownTimer = new CountDownTimer(time, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // 计时过程显示

                                pay_button.setText("去支付 " + getExpireTime(millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                // 计时完毕时触发
                                pay_button.setText("已超时");

                            }
                        }.start();
                        // Stored so the next bind of this row or cancelAllTimers can stop it.
                        countDownCounters.put(pay_button.hashCode(), countDownTimer);
                    } else {
                        //已超时
                        pay_button.setText("已超时");
                    }

                } else if (status == 3) {
                    // Status 3 offers only the cancel button.
                    bottom_state.setVisibility(View.VISIBLE);
                    pay_button.setVisibility(View.GONE);
                    wuliu_button.setVisibility(View.GONE);
                    cancel_button.setVisibility(View.VISIBLE);

                } else if (status == -1 || status == 5) {
                    // Statuses -1 and 5 hide the whole button bar.
                    bottom_state.setVisibility(View.GONE);
                } else if (status == 4) {
                    // Status 4 offers only the logistics button.
                    bottom_state.setVisibility(View.VISIBLE);
                    wuliu_button.setVisibility(View.VISIBLE);
                    pay_button.setVisibility(View.GONE);
                    cancel_button.setVisibility(View.GONE);
                }

                // Listeners are set on every bind whether or not the button is shown, so each
                // captures this row's order and not a recycled one's.
                pay_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //去付款
                        submitOrder(orderInfo.getOrder_no());
                    }
                });

                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //取消订单
                        showCancelOrderDialog(orderInfo.getOrder_no());
                    }
                });

                wuliu_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //物流信息
                        Intent intent = new Intent(mContext, LogisticsActivity.class);
                        intent.putExtra("order", orderInfo.getOrder_no());
                        mContext.startActivity(intent);

                    }
                });
            }
        }
    }

    /**
     * Sums each product's number field; for example numbers "2" and "3" give 5. A null or empty
     * list gives 0. Each number must be a numeric string.
     */
    private int getProductCount(List<OrderInfo.ProductsBean.OrderProductInfo> products) {
        int count = 0;
        if (products != null && products.size() > 0) {
            for (OrderInfo.ProductsBean.OrderProductInfo info : products) {
                count += Integer.parseInt(info.getNumber());
            }
        }
        return count;
    }


    /**
     * Checks connectivity before sending the request. On success the order's row is removed
     * and the list is redrawn. The progress dialog is dismissed on both success and failure.
     */
    private void cancelOrder(final String order) {
        if (!AppUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext.getString(R.string.network_is_unavailable));
        } else {
            // Shown before the request so it covers the whole call; both callbacks dismiss it.
            CustomProgress.show(mContext);

            // Sends the stored user token with the order number.
            new RetroFitUtil<String>(mContext, RetroFactory.getIstance().
                    getService().cancelOrderInfo(UserInfoUtil.getUserToken(mContext), order)).request(new ResponseListener<String>() {
                @Override
                public void onSuccess(String o) {
                    // The list may have changed since the row was bound, so the order is found
                    // again by its number; one no longer listed leaves the list as it is.
                    int at = -1;
                    // Keeps the last index whose order number matches.
                    for (int i = 0; infos != null && i < infos.size(); i++) {
                        if (order.equals(infos.get(i).getOrder_no())) {
                            at = i;
                        }
                    }
                    // The extra message appears only when the order being removed was in status 3.
                    if (at >= 0 && "3".equals(infos.get(at).getStatus())) {
                        ToastUtil.show(mContext.getResources().getString(R.string.str_cancel_order_des));
                    }
                    if (at >= 0) {
                        infos.remove(at);
                    }
                    // Redraws even when no order matched.
                    notifyDataSetChanged();

                    CustomProgress.dismiss();
                }

                @Override
                public void onFail(int code) {
                    CustomProgress.dismiss();
                }
            });
        }
    }


    /**
     * Builds a confirmation dialog from a custom layout: its ok button starts the cancel request
     * and closes the dialog, its cancel button only closes it.
     */
    private void showCancelOrderDialog(final String order) {

        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_fragment_layout,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started before the dialog closes and carries on by itself
                // afterwards.
                cancelOrder(order);
                dialog.cancel();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        content.setText("确认取消此订单?");


        dialog.show();
    }

    /**
     * Checks connectivity first; with a network it opens PayActivity with the order number under
     * "order" and 1 under "from".
     */
    private void submitOrder(String order) {
        if (!AppUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext.getString(R.string.network_is_unavailable));
        } else {
            Intent payIntent = new Intent();
            payIntent.setClass(mContext, PayActivity.class);
            payIntent.putExtra("order", order);
            payIntent.putExtra("from", 1);
            mContext.startActivity(payIntent);
        }
    }


    /**
     * Formats remaining seconds as a countdown, padding minutes and seconds to two digits and
     * adding hours only when there are any. For example 3725 gives hh 1, mm 2, ss 5, so "1:02:05";
     * 65 gives "01:05".
     */
    private String getExpireTime(long seconds) {
        String sss;
        String mms;
        long hh = seconds / 60 / 60 % 60;
        long mm = seconds / 60 % 60;
        long ss = seconds % 60;

        if (ss >= 0 && ss < 10) {
            sss = "0" + ss;
        } else {
            sss = String.valueOf(ss);
        }

        if (mm >= 0 && mm < 10) {
            mms = "0" + mm;
        } else {
            mms = String.valueOf(mm);
        }

        return hh > 0 ? hh + ":" + mms + ":" + sss : mm >= 0 ? mms + ":" + sss : sss;
    }


    /**
     * Maps the status codes used by bindData to display labels; any other code, such as 2, gets
     * the default label.
     */
    private String getOrderStateWithStatus(int status) {

        String s = "";

        switch (status) {

            case 1:
                s = "待付款";
                break;
            case 3:
                s = "待发货";
                break;
            case 4:
                s = "已发货";
                break;
            case -1:
                s = "已取消";
                break;
            case 5:
                s = "已完成";
                break;

            default:
                s = "未知";
                break;
        }

        return s;

    }
}
