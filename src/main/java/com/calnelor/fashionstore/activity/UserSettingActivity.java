/*
 * Shows the account settings screen: the stored phone number, links to the phone and password
 * screens, and bind switches for QQ, Weibo and WeChat. Each onResume re-reads the phone from local
 * user info and, when logged in, fetches bind state from the server; initBindState turns that into
 * switch backgrounds, nickname labels and the qqState/sinaState/weixinState flags. A tap on a
 * switch reads its flag: "1" opens an unbind confirmation leading to unBind, anything else starts
 * share-SDK authorization, whose listener packs profile fields into an AuthorUser for
 * requestBindSocial. Both server calls finish by passing a BindInfo holding only the changed
 * platform back into initBindState.
 */
package com.calnelor.fashionstore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.AuthorUser;
import com.calnelor.fashionstore.entity.BindInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 个人账户设置
 */
public class UserSettingActivity extends SwipeBackActivity implements View.OnClickListener {
    //修改密码
    public static final int REQUEST_CODE_UPDATE_PWD = 10;
    private static final String STATE_LOGIN = "1";
    private Context context;
    private View mQqSwitch;
    private View mWeixinSwitch;
    private View mSinaSwitch;
    private TextView mTvQQNickname;
    private TextView mTvWeixinNickname;
    private TextView mTvWeiboNickname;
    private TextView mTvPhone;
    private LinearLayout mLlPhone;
    private LinearLayout mLlUpdatePwd;
    /**
     * Share SDK handle taken in onCreate; used to start authorization in toLogin and to clear a
     * platform's stored authorization after an unbind.
     */
    private UMShareAPI mShareAPI = null;
    /**
     * Last flag seen for each platform; stays null until the first bind-state response, and
     * onClick treats null like unbound, so a tap before loading finishes starts authorization.
     */
    private String qqState;
    private String sinaState;
    private String weixinState;
    /**
     * Platform of the authorization currently in progress, set by toLogin.
     */
    SHARE_MEDIA platform = null;
    String bindPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_setting);
        mShareAPI = UMShareAPI.get(this);
        setPageTitle("账户设置");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate re-reads the phone and bind state every time the
        // screen comes back, such as after the phone or password screen closes without RESULT_OK
        // or after the share SDK's authorization screen.
        loadData();
    }

    private void initView() {
        findViewById(R.id.back_button).setOnClickListener(this);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
        mLlUpdatePwd = (LinearLayout) findViewById(R.id.ll_update_pwd);
        //对应的UI
        mQqSwitch = findViewById(R.id.qq_bind_switch);
        mWeixinSwitch = findViewById(R.id.weixin_bind_switch);
        mSinaSwitch = findViewById(R.id.sina_bind_switch);

        mTvQQNickname = (TextView) findViewById(R.id.tv_qq_nick);
        mTvWeixinNickname = (TextView) findViewById(R.id.tv_weixin_nick);
        mTvWeiboNickname = (TextView) findViewById(R.id.tv_weibo_nick);

        mLlPhone.setOnClickListener(this);
        mLlUpdatePwd.setOnClickListener(this);
        mQqSwitch.setOnClickListener(this);
        mWeixinSwitch.setOnClickListener(this);
        mSinaSwitch.setOnClickListener(this);

    }

    private void initData() {
        // Checked before the progress dialog is shown, so going offline never leaves a spinner on
        // screen.
        if (!AppUtil.isNetworkAvailable(UserSettingActivity.this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        }
        // The progress shown here is dismissed in both callbacks below.
        CustomProgress.show(UserSettingActivity.this);
        new RetroFitUtil<BindInfo>(this,
                RetroFactory.getIstance()
                        .getService().
                        getBindState(UserInfoUtil.getUserToken(context))).request(new ResponseListener<BindInfo>() {
            @Override
            public void onSuccess(BindInfo o) {
                CustomProgress.dismiss();
                // A null body leaves the switches and flags exactly as they were.
                if (o != null) {
                    initBindState(o);
                }
            }

            @Override
            public void onFail(int code) {
                CustomProgress.dismiss();
            }
        });

    }

    private void loadData() {
        // When logged out nothing is loaded: the switches keep their layout defaults and the flags
        // stay null.
        if (UserInfoUtil.isLogin(this)) {
            String phoneShow = UserInfoUtil.getUserInfo(this).getPhone();
            // An empty phone leaves whatever text the layout already shows.
            if (!TextUtils.isEmpty(phoneShow)) {
                mTvPhone.setText(phoneShow);
            }
            initData();
        }
    }

    private void initBindState(BindInfo info) {
        // Each block runs only when its bean is present, so a BindInfo holding one platform
        // redraws that platform and leaves the other two untouched.
        if (info.getQq() != null) {
            qqState = info.getQq().getFlag();
            // Only the flag "1" counts as bound; "0", null or any other value draws the unbound
            // state.
            if ("1".equals(qqState)) {
                mTvQQNickname.setText(info.getQq().getNickname());
                mQqSwitch.setBackgroundResource(R.drawable.account_onbind_background);
            } else {
                mQqSwitch.setBackgroundResource(R.drawable.unbind_background);
                mTvQQNickname.setText("未绑定");
            }
        }
        if (info.getWeibo() != null) {
            sinaState = info.getWeibo().getFlag();
            if ("1".equals(sinaState)) {
                mTvWeiboNickname.setText(info.getWeibo().getNickname());
                mSinaSwitch.setBackgroundResource(R.drawable.account_onbind_background);
            } else {
                mSinaSwitch.setBackgroundResource(R.drawable.unbind_background);
                mTvWeiboNickname.setText("未绑定");
                // Weibo and WeChat also clear the SDK's stored authorization when shown unbound;
                // the QQ block does not.
                mShareAPI.deleteOauth(this, SHARE_MEDIA.SINA, null);
            }
        }
        if (info.getWeixin() != null) {
            weixinState = info.getWeixin().getFlag();
            if ("1".equals(weixinState)) {
                mTvWeixinNickname.setText(info.getWeixin().getNickname());
                mWeixinSwitch.setBackgroundResource(R.drawable.account_onbind_background);
            } else {
                mWeixinSwitch.setBackgroundResource(R.drawable.unbind_background);
                mTvWeixinNickname.setText("未绑定");
                mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.ll_phone:
                //修改或设置手机号码
                Intent phoneIntent = new Intent(this, UpdatePhoneActivity.class);
                // Uses the same request code as the password screen, so a RESULT_OK from either
                // screen closes this one in onActivityResult.
                startActivityForResult(phoneIntent, REQUEST_CODE_UPDATE_PWD);
                break;

            case R.id.ll_update_pwd:
                Intent pwdIntent = new Intent(this, UpdatePasswordActivity.class);
                startActivityForResult(pwdIntent, REQUEST_CODE_UPDATE_PWD);
                break;
            case R.id.qq_bind_switch:
                // For example, qqState "1" asks to unbind; qqState null or "0" starts QQ
                // authorization instead.
                if ("1".equals(qqState)) {
                    showUnbindDialog("qq");
                } else {
                    toLogin(SHARE_MEDIA.QQ);
                }
                break;
            case R.id.sina_bind_switch:
                if ("1".equals(sinaState)) {
                    showUnbindDialog("weibo");
                } else {
                    toLogin(SHARE_MEDIA.SINA);
                }
                break;
            case R.id.weixin_bind_switch:
                if ("1".equals(weixinState)) {
                    showUnbindDialog("weixin");
                } else {
                    toLogin(SHARE_MEDIA.WEIXIN);
                }
                break;
        }
    }

    private void toLogin(SHARE_MEDIA type) {
        platform = type;
        // The outcome arrives in umAuthListener; onStart shows the progress dialog.
        mShareAPI.getPlatformInfo(this, platform, umAuthListener);
    }

    /**
     * Turns the share SDK's authorization result into an AuthorUser and hands it to
     * requestBindSocial; every exit path other than that hand-off dismisses the progress dialog.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            CustomProgress.show(UserSettingActivity.this);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> data) {
            if (data == null) {
                CustomProgress.dismiss();
                return;
            }
            // The screen may have been closed while the authorization UI was open; the result is
            // then dropped.
            if (isDestroyed()) {
                CustomProgress.dismiss();
                return;
            }
            CustomProgress.show(context);
            AuthorUser AuthUserinfo = new AuthorUser();
            // Matched against "QQ", "SINA" and "WEIXIN"; any other platform fills nothing, so
            // requestBindSocial finds no nickname and stops with a message.
            String platformName = String.valueOf(platform);
            Set<Map.Entry<String, String>> usermap = data.entrySet();
            Iterator<Map.Entry<String, String>> it = usermap.iterator();
            //判断是哪个平台
            if (platformName.equals("QQ")) {
                // Walks every entry and copies the recognised keys; any other keys are ignored.
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    if (entry.getKey().equals("screen_name")) {
                        AuthUserinfo.setNickname(entry.getValue());
                    }
                    if (entry.getKey().equals("openid")) {
                        AuthUserinfo.setOpen_id(entry.getValue());
                    }
                    if (entry.getKey().equals("accessToken")) {
                        AuthUserinfo.setAccess_token(entry.getValue());
                    }
                    if (entry.getKey().equals("profile_image_url")) {
                        AuthUserinfo.setAvatar(entry.getValue());
                    }
                    if (entry.getKey().equals("gender")) {
                        AuthUserinfo.setGender(entry.getValue());
                    }
                    if (entry.getKey().equals("uid")) {
                        AuthUserinfo.setUser_id(entry.getValue());
                    }
                }
                // This type string is sent to the server and is matched again in
                // requestBindSocial's onSuccess to decide which switch to redraw.
                AuthUserinfo.setType("qq");
            } else if (platformName.equals("SINA")) {
                Map.Entry<String, String> entry = it.next();
                // Weibo values are read by key instead: the avatar comes from "avatar_hd", the id
                // fills both user id and open id, and empty values are skipped.
                String screen_name = data.get("screen_name");
                String profile_image_url = data.get("avatar_hd");
                String gender = data.get("gender");
                String id = data.get("id");

                if (!TextUtils.isEmpty(screen_name)) {
                    AuthUserinfo.setNickname(screen_name);
                }
                if (!TextUtils.isEmpty(profile_image_url)) {
                    AuthUserinfo.setAvatar(profile_image_url);
                }
                if (!TextUtils.isEmpty(id)) {
                    AuthUserinfo.setUser_id(id);
                    AuthUserinfo.setOpen_id(id);
                }
                if (!TextUtils.isEmpty(gender)) {
                    AuthUserinfo.setGender(gender);
                }
                AuthUserinfo.setType("weibo");
            } else if (platformName.equals("WEIXIN")) {
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    if (entry.getKey().equals("screen_name")) {
                        AuthUserinfo.setNickname(entry.getValue());
                    }
                    if (entry.getKey().equals("profile_image_url")) {
                        AuthUserinfo.setAvatar(entry.getValue());
                    }
                    if (entry.getKey().equals("gender")) {
                        AuthUserinfo.setGender(entry.getValue());
                    }
                    if (entry.getKey().equals("openid")) {
                        AuthUserinfo.setOpen_id(entry.getValue());
                    }
                    if (entry.getKey().equals("uid")) {
                        AuthUserinfo.setUser_id(entry.getValue());
                    }
                    // Gender, user id and union id are stored, but bindSocial below sends only
                    // type, open id, nickname and avatar.
                    if (entry.getKey().equals("unionid")) {
                        AuthUserinfo.setUnion_id(entry.getValue());
                    }
                }
                AuthUserinfo.setType("weixin");
            }
            requestBindSocial(AuthUserinfo);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            CustomProgress.dismiss();
            ToastUtil.show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            CustomProgress.dismiss();
            ToastUtil.show("取消授权");
        }
    };

    /**
     * 绑定第三方账号请求
     */
    private void requestBindSocial(final AuthorUser authorUser) {
        // A null user, an empty nickname and a missing network all end here with the same
        // network-unavailable message and the progress dialog closed.
        if (authorUser == null || TextUtils.isEmpty(authorUser.getNickname())
                || !AppUtil.isNetworkAvailable(UserSettingActivity.this)) {
            ToastUtil.show(R.string.network_is_unavailable);
            CustomProgress.dismiss();
            return;
        }
        CustomProgress.show(context);
        RetroFitUtil<String> mRetroFitUtil = new RetroFitUtil<>(this, RetroFactory
                .getIstance().getService().bindSocial(UserInfoUtil.getUserToken(this), authorUser.getType(), authorUser.getOpen_id(), authorUser.getNickname(), authorUser.getAvatar(), "1"));
        mRetroFitUtil.request(new ResponseListener<String>() {
            @Override
            public void onSuccess(String o) {
                CustomProgress.dismiss();
                // 更新UI绑定状态
                BindInfo info = new BindInfo();
                if (authorUser.getType().equals("qq")) {
                    BindInfo.QqBean qqBean = new BindInfo.QqBean();
                    qqBean.setFlag("1");
                    qqBean.setNickname(authorUser.getNickname());
                    info.setQq(qqBean);
                } else if (authorUser.getType().equals("weibo")) {
                    BindInfo.WeiboBean weiboBean = new BindInfo.WeiboBean();
                    weiboBean.setFlag("1");
                    weiboBean.setNickname(authorUser.getNickname());
                    info.setWeibo(weiboBean);
                } else if (authorUser.getType().equals("weixin")) {
                    BindInfo.WeixinBean weixinBean = new BindInfo.WeixinBean();
                    weixinBean.setFlag("1");
                    weixinBean.setNickname(authorUser.getNickname());
                    info.setWeixin(weixinBean);
                }
                initBindState(info);
            }

            @Override
            public void onFail(int code) {
                // On failure only the dialog closes; switches and flags keep their previous
                // values.
                CustomProgress.dismiss();
            }
        });

    }


    /**
     * 解绑
     */
    private void showUnbindDialog(String type) {
        View view = getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        final TextView content = (TextView) view.findViewById(R.id.dialog_content);
        String platformName = "";
        // Maps the type key to the name shown in the dialog text; an unknown key leaves the name
        // empty.
        switch (type) {
            case "qq":
                platformName = "QQ";
                break;
            case "weibo":
                platformName = "微博";
                break;
            case "weixin":
                platformName = "微信";
                break;
            default:
                break;
        }
        final String contentstr = "解绑后你将不能通过" + platformName + "账号登录";
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before unBind so it does not sit over the progress dialog;
                // type is the same key that unBindWithType sends.
                dialog.cancel();
                unBind(type);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        content.setText(contentstr);
        dialog.show();
    }

    /**
     * 解绑
     */
    private void unBind(final String type) {
        // Offline: nothing is sent and the switches stay as they are.
        if (!AppUtil.isNetworkAvailable(context)) {
            ToastUtil.show(context.getString(R.string.network_is_unavailable));
            return;
        }
        CustomProgress.show(this.context);
        RetroFitUtil<String> retroFitUtil = new RetroFitUtil<>(this.context,
                RetroFactory.getIstance()
                        .getService()
                        .unBindWithType(UserInfoUtil.getUserToken(context), type));
        retroFitUtil.request(new ResponseListener<String>() {
            @Override
            public void onSuccess(String o) {
                CustomProgress.dismiss();
                // 更新UI绑定状态
                SHARE_MEDIA share_media = null;
                // Flag "0" makes initBindState draw the platform as unbound and empty its
                // nickname.
                BindInfo bindInfo = new BindInfo();
                if (type.equals("qq")) {
                    share_media = SHARE_MEDIA.QQ;
                    BindInfo.QqBean bean = new BindInfo.QqBean();
                    bean.setFlag("0");
                    bindInfo.setQq(bean);
                } else if (type.equals("weibo")) {
                    share_media = SHARE_MEDIA.SINA;
                    BindInfo.WeiboBean weiboBean = new BindInfo.WeiboBean();
                    weiboBean.setFlag("0");
                    bindInfo.setWeibo(weiboBean);
                } else if (type.equals("weixin")) {
                    share_media = SHARE_MEDIA.WEIXIN;
                    BindInfo.WeixinBean weixinBean = new BindInfo.WeixinBean();
                    weixinBean.setFlag("0");
                    bindInfo.setWeixin(weixinBean);
                }
                // share_media is set only for the three known keys "qq", "weibo" and "weixin".
                mShareAPI.deleteOauth(UserSettingActivity.this, share_media, null);
                initBindState(bindInfo);
            }

            @Override
            public void onFail(int code) {
                CustomProgress.dismiss();
                // On failure the switch keeps showing bound and a message is shown.
                ToastUtil.show(context.getString(R.string.set_is_unavailable));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the phone or password screen is passed up to this screen's caller and
        // this screen closes; every other result is forwarded to the share SDK for the
        // authorization started in toLogin.
        if (requestCode == REQUEST_CODE_UPDATE_PWD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }
}
