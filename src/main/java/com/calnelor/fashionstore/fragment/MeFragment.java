/*
 * Builds the "me" tab: a header with the user's avatar and nickname, badges with order counts, and
 * entries that open the order list, address, after-sales, favorites, settings and profile screens.
 * Each time the fragment resumes it draws the stored user info, fetches fresh user info and the
 * order-status counts, and redraws the views when the responses arrive. Every entry except
 * settings first checks the login state and sends a logged-out user to LoginActivity with request
 * code 1001. The shared views are filled in by initUserInfo and initOrderStatus, which are called
 * both directly and from network callbacks.
 */
package com.calnelor.fashionstore.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.CollectionListActivity;
import com.calnelor.fashionstore.activity.EditMainInfoActivity;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.MyAddressActivity;
import com.calnelor.fashionstore.activity.OrderAfterServiceListActivity;
import com.calnelor.fashionstore.activity.OrderListActivity;
import com.calnelor.fashionstore.activity.SettingActivity;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.OrderStatusNum;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.GlideCircleWithBorder;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener, MainActivity.TabButtonClickListener {
    private int screenWidth;
    private LinearLayout.LayoutParams params;
    private ImageView headerImage;
    private TextView userName, pay_count, daifahuocount, yifahuocount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_me);
        init();
    }

    private void init() {
        screenWidth = AppUtil.getScreenWidth(getActivity());
        if (params == null) {
            // The login header height follows the screen width: 1080 pixels wide gives (int)(1080
            // * 0.52) = 561.
            params = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.52));
        }
        contentView.findViewById(R.id.login_layout).setLayoutParams(params);

        headerImage = (ImageView) contentView.findViewById(R.id.user_header);
        headerImage.setOnClickListener(this);
        userName = (TextView) contentView.findViewById(R.id.username);
        userName.setOnClickListener(this);
        pay_count = (TextView) contentView.findViewById(R.id.pay_count);
        daifahuocount = (TextView) contentView.findViewById(R.id.fahuo_count);
        yifahuocount = (TextView) contentView.findViewById(R.id.yifahuo_count);

        contentView.findViewById(R.id.setting_icon).setOnClickListener(this);
        contentView.findViewById(R.id.shouhou_layout).setOnClickListener(this);
        contentView.findViewById(R.id.text_address_textview).setOnClickListener(this);
        contentView.findViewById(R.id.text_all_order_textview).setOnClickListener(this);
        contentView.findViewById(R.id.daizhifu_layout).setOnClickListener(this);
        contentView.findViewById(R.id.userinfotext).setOnClickListener(this);
        contentView.findViewById(R.id.daifahuo_layout).setOnClickListener(this);
        contentView.findViewById(R.id.daishouhuo_layout).setOnClickListener(this);
        contentView.findViewById(R.id.daipingjia_textview).setOnClickListener(this);
        contentView.findViewById(R.id.text_shoucang_textview).setOnClickListener(this);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each order entry passes its own number to gotoOrderListActivity as the "position" extra:
        // 0 for all orders and 1, 3, 4 and 5 for the other entries. The settings entry is the only
        // one that opens its screen without a login check.
        switch (v.getId()) {
            case R.id.daifahuo_layout:
                gotoOrderListActivity(3);

                break;
            case R.id.daipingjia_textview:
                gotoOrderListActivity(5);
                break;
            case R.id.daishouhuo_layout:
                gotoOrderListActivity(4);
                break;
            case R.id.daizhifu_layout:
                gotoOrderListActivity(1);

                break;
            case R.id.setting_icon:
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.shouhou_layout:
                startActivity(OrderAfterServiceListActivity.class);
                break;
            case R.id.text_address_textview:
                startActivity(MyAddressActivity.class);
                break;
            case R.id.text_all_order_textview:
                gotoOrderListActivity(0);
                break;
            case R.id.text_shoucang_textview:
                startActivity(CollectionListActivity.class);
                break;
            // The avatar, the user info text and the nickname all open the same profile editing
            // screen.
            case R.id.user_header:
            case R.id.userinfotext:
            case R.id.username:
                startActivity(EditMainInfoActivity.class);

                break;

            default:
                break;

        }
    }

    /**
     * Turns the list into a map from status to count and shows badges only for statuses "1", "3"
     * and "4". A status that is missing hides its badge, and an empty list hides all three. A null
     * list leaves the badges unchanged. If a status appears twice, the later count wins.
     */
    private void initOrderStatus(List<OrderStatusNum> info) {
        if (info != null) {
            HashMap<String, String> infos = new HashMap<>();
            for (OrderStatusNum status : info) {
                infos.put(status.getStatus(), status.getNums());
            }
            if (infos.containsKey("1")) {
                pay_count.setVisibility(View.VISIBLE);
                pay_count.setText(infos.get("1"));
            } else {
                pay_count.setVisibility(View.GONE);
            }
            if (infos.containsKey("3")) {
                daifahuocount.setVisibility(View.VISIBLE);
                daifahuocount.setText(infos.get("3"));
            } else {
                daifahuocount.setVisibility(View.GONE);
            }
            if (infos.containsKey("4")) {
                yifahuocount.setVisibility(View.VISIBLE);
                yifahuocount.setText(infos.get("4"));
            } else {
                yifahuocount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取状态
     */
    private void getState() {

        // When offline, only a toast is shown and the views keep their current values. When
        // online, stored user info (or the logged-out header) is drawn at once and the order
        // counts are requested.
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            initUserInfo();
            getOrderStatusInfo();
        }
    }

    /**
     * Draws the user from stored info. The avatar is cropped to a circle with a 2-unit white
     * border. An empty avatar clears the image, and no stored user shows the logged-out name
     * with no order badges.
     */
    private void initUserInfo() {
        // Everything drawn here comes from local storage. A fresh copy reaches this method only
        // after getUserinfo has stored its response.
        UserInfo info = UserInfoUtil.getUserInfo(context);
        if (info != null) {

            userName.setText(info.getNickname());
            if (!TextUtils.isEmpty(info.getAvatar())) {
                Glide.with(context)
                        .load(info.getAvatar())
                        .asBitmap()
                        .placeholder(R.drawable.defaut_head)
                        .transform(new GlideCircleWithBorder(context, 2, context.getResources().getColor(R.color.white)))
                        .into(headerImage);
            } else {
                headerImage.setImageBitmap(null);
            }

        } else {
            headerImage.setImageBitmap(null);
            userName.setText("未登录");
            // Passing an empty list hides all three order badges for a logged-out user.
            initOrderStatus(new ArrayList<OrderStatusNum>());
        }
    }

    /**
     * 跳转到订单列表 0全部 1代付款
     */
    private void gotoOrderListActivity(int position) {
        Intent intent = new Intent();
        // Only a logged-in user gets the order list. Otherwise LoginActivity is opened for a
        // result, and onActivityResult only calls super, so the screen is brought up to date again
        // by onResume when the user comes back.
        if (UserInfoUtil.isLogin(context)) {
            intent.setClass(context, OrderListActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            intent.setClass(context, LoginActivity.class);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * A private overload that takes a Class rather than an Intent. It applies the same login check
     * and the same 1001 request code as gotoOrderListActivity.
     */
    private void startActivity(Class activity) {
        Intent intent = new Intent();
        if (UserInfoUtil.isLogin(context)) {
            intent.setClass(context, activity);
            startActivity(intent);
        } else {
            intent.setClass(context, LoginActivity.class);
            startActivityForResult(intent, 1001);
        }

    }

    @Override
    public void CurrTabClickEvent(int index) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // getUserinfo fetches and stores fresh info, then redraws. getState draws the stored info
        // at once and requests the counts, so the screen shows something before any response
        // arrives.
        getUserinfo();
        getState();
    }

    private void getUserinfo() {
        if (AppUtil.isNetworkAvailable(context)) {
            if (UserInfoUtil.isLogin(context)) {
                // Runs only when the user is online and logged in, and uses the stored token.
                // Success stores the new info before redrawing, so initUserInfo reads the new
                // values.
                RetroFitUtil<UserInfo> request = new RetroFitUtil<>(context, RetroFactory.getIstance().getService().getUserInfo(UserInfoUtil.getUserToken(context)));
                request.request(new ResponseListener<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo o) {
                        UserInfoUtil.putUserInfo(context, o);
                        initUserInfo();
                    }

                    @Override
                    public void onFail(int code) {
                        // On failure the progress indicator is dismissed and the views keep what
                        // getState last drew.
                        CustomProgress.dismiss();
                    }
                });
            }

        }
    }

    private void getOrderStatusInfo() {
        if (AppUtil.isNetworkAvailable(context)) {
            if (UserInfoUtil.isLogin(context)) {
                // Runs under the same online and logged-in checks, using the stored token. A
                // successful response replaces the badge values through initOrderStatus.
                RetroFitUtil<List<OrderStatusNum>> request = new RetroFitUtil<>(context, RetroFactory.getIstance().getService().getOrderStatus(UserInfoUtil.getUserToken(context)));
                request.request(new ResponseListener<List<OrderStatusNum>>() {
                    @Override
                    public void onSuccess(List<OrderStatusNum> o) {
                        initOrderStatus(o);
                    }

                    @Override
                    public void onFail(int code) {
                        CustomProgress.dismiss();
                    }
                });
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showdialog() {
        // Shows a dialog whose only content is the inflated layout. No buttons or listeners are
        // set on the builder.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
