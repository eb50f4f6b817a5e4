/*
 * Signs a user in either with a phone number and password posted to the login service, or through
 * a QQ, Weibo or WeChat authorization obtained via the Umeng share API. Clicks all route through
 * onClick. Each sign-in path checks network availability and, except password reset, the privacy
 * checkbox. Third-party results arrive on umAuthListener, which copies the profile fields into an
 * AuthorUser and passes it to requestSocialLogin. A successful login stores the returned UserInfo,
 * registers a push alias, sets result 1001 and finishes. A social account without a phone is sent
 * to SignUpActivity to bind one, and that result comes back through onActivityResult.
 */
package com.calnelor.fashionstore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.AuthorUser;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener   {
    //保存登录类型
    private String useType;
    /**
     * Request codes passed to startActivityForResult and matched against result codes in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_UP = 11;
    private static final int REQUEST_CODE_RESET_PWD = 12;
    private static final int REQUEST_CODE_BIND_PHONE_PLATFORM = 13;
    private static final int REQUEST_CODE_SET_PWD = 14;
    private static final int REQUEST_CODE_BIND_PHONE = 15;
    /**
     * Type tags stored in useType and set as the AuthorUser type sent to the server; the SINA tag
     * is "weibo", not "sina".
     */
    public static final String YOKA = "yoka";
    public static final String QQ = "qq";
    public static final String WEIXIN = "weixin";
    public static final String SINA = "weibo";
    /**
     * Privacy-agreement checkbox bound in initProvision; the QQ, Weibo, WeChat, sign-up and
     * password-login paths refuse to continue while it is unchecked.
     */
    private CheckBox checkprotocol;

    private UMShareAPI mShareAPI = null;
    /**
     * Platform last chosen in onClick; umAuthListener works from its own platform parameter rather
     * than this field.
     */
    SHARE_MEDIA platform = null;
    private Button mBtnLogin;
    private EditText mEtUsername;
    private EditText mEtPwd;
    private TextView mTvForgetPwd;
    private TextView mTvToSignUp;
    private Button mBtnClearUser;
    private Button mBtnClearPwd;
    private Context context;
    private boolean isShownPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout must be set before initViews and initProvision look up their views, and
        // mShareAPI is fetched before any click can reach getPlatformInfo.
        setContentView(R.layout.loginlayout_loginactivity);
        mShareAPI = UMShareAPI.get(this);
        initViews();
        initProvision();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress dialog still showing when the screen comes back to the front, such
        // as after returning from a third-party authorization screen or SignUpActivity.
        CustomProgress.dismiss();
    }

    /**
     * Makes this activity the click listener for every button and link, and attaches text watchers
     * so each clear button follows its field and the login button tracks both fields.
     */
    private void initViews() {
        findViewById(R.id.qq_login_button).setOnClickListener(this);
        findViewById(R.id.sina_login_button).setOnClickListener(this);
        findViewById(R.id.weixin_login_button).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mEtUsername = (EditText) findViewById(R.id.et_uname);
        mTvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        mTvForgetPwd.setOnClickListener(this);
        mTvToSignUp = (TextView) findViewById(R.id.tv_to_sign_up);
        mTvToSignUp.setOnClickListener(this);
        mBtnClearUser = (Button) findViewById(R.id.btn_clear_user);
        mBtnClearUser.setOnClickListener(this);
        mBtnClearPwd = (Button) findViewById(R.id.btn_clear_pwd);
        mBtnClearPwd.setOnClickListener(this);
        mEtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows while the field holds text.
                if (s.length() > 0) {
                    mBtnClearUser.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearUser.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the login button after each username edit; the password watcher
                // does the same, so emptying either field disables login.
                checkButtonState();
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same visibility rule as the username field, applied to the password clear
                // button.
                if (s.length() > 0) {
                    mBtnClearPwd.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearPwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonState();
            }
        });
    }

    /**
     * Enables login only when both fields hold text; e.g. a phone with an empty password keeps it
     * disabled, while a single space counts as text and passes.
     */
    private void checkButtonState() {
        if (!TextUtils.isEmpty(mEtUsername.getText().toString()) && !TextUtils.isEmpty(mEtPwd.getText().toString())) {
            mBtnLogin.setEnabled(true);
        } else {
            mBtnLogin.setEnabled(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化隐私政策
     */
    private void initProvision() {
        TextView textView = ((TextView) findViewById(R.id.protocol_tv));
        checkprotocol = (CheckBox) findViewById(R.id.checkbox_protocol);
        // The seven characters before 《 are plain text, so the span from index 7 to the end makes
        // the bracketed policy title the only tappable part.
        SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, UserRuleActivity.class);
                // UserRuleActivity receives the policy page address in the "url" extra.
                intent.putExtra("url", "https://mall.fashionshop.example/h5/protocolhot.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置超链接颜色
                ds.setColor(Color.parseColor("#000000"));
                //去掉超链接下划线
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 7, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // A transparent highlight stops a colored flash on tap; LinkMovementMethod is what lets
        // the ClickableSpan receive taps at all.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_clear_user:
                // Setting empty text also fires the watcher, which hides the button by itself; the
                // explicit GONE makes the result independent of that callback.
                mEtUsername.setText("");
               mBtnClearUser.setVisibility(View.GONE);
                break;
            case R.id.btn_clear_pwd:
                mEtPwd.setText("");
               mBtnClearPwd.setVisibility(View.GONE);
                break;
                // 登录账号
            case R.id.btn_login:
                // Phone format, checkbox and network checks for password login happen inside
                // loginRequest, not here.
                loginRequest();
                break;
            case R.id.qq_login_button:
                if (!AppUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(R.string.network_is_unavailable);
                    return;
                }
                if (!checkprotocol.isChecked()) {
                    ToastUtil.show(R.string.str_tongyiyueding);
                    return;
                }
                // Records the login type; the authorization result arrives later and
                // asynchronously on umAuthListener.
                useType=QQ;
                platform = SHARE_MEDIA.QQ;
                mShareAPI.getPlatformInfo(LoginActivity.this, platform, umAuthListener);
                break;
            case R.id.sina_login_button:
                if (!AppUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(R.string.network_is_unavailable);
                    return;
                }
                if (!checkprotocol.isChecked()) {
                    ToastUtil.show(R.string.str_tongyiyueding);
                    return;
                }
                useType=SINA;
                platform = SHARE_MEDIA.SINA;
                mShareAPI.getPlatformInfo(LoginActivity.this, platform, umAuthListener);
                break;
            case R.id.tv_forget_pwd:
                if (!AppUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(R.string.network_is_unavailable);
                    return;
                }
                // Password reset reuses SignUpActivity in reset mode and, unlike the other paths,
                // does not require the privacy checkbox.
                Intent intentResetPwd = new Intent(this, SignUpActivity.class);
                intentResetPwd.putExtra("sign_up", SignUpActivity.PAGE_ACTION_TYPE_RESET_PWD);
                startActivityForResult(intentResetPwd, REQUEST_CODE_RESET_PWD);
                break;
            case R.id.tv_to_sign_up:
                if (!AppUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(R.string.network_is_unavailable);
                    return;
                }
                if (!checkprotocol.isChecked()) {
                    ToastUtil.show(R.string.str_tongyiyueding);
                    return;
                }
                useType=YOKA;
                // Sign-up also runs in SignUpActivity; its success result closes this screen with
                // 1001 in onActivityResult.
                Intent intentSignUp = new Intent(this, SignUpActivity.class);
                intentSignUp.putExtra("sign_up", SignUpActivity.PAGE_ACTION_TYPE_SIGN_UP);
                startActivityForResult(intentSignUp, REQUEST_CODE_SIGN_UP);
                break;
            case R.id.weixin_login_button: {
                if (!AppUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(R.string.network_is_unavailable);
                    return;
                }
                if (!checkprotocol.isChecked()) {
                    ToastUtil.show(R.string.str_tongyiyueding);
                    return;
                }
                useType=WEIXIN;
                // The WeChat SDK instance is used only to check that the client is installed;
                // without it the user gets a toast and no authorization starts.
                IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
                if (msgApi.isWXAppInstalled()) {
                    platform = SHARE_MEDIA.WEIXIN;
                    mShareAPI.getPlatformInfo(LoginActivity.this, platform, umAuthListener);
                } else {
                    ToastUtil.show("请安装微信客户端");
                }
                break;
            }
    }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 注册登录返回
        if (requestCode == REQUEST_CODE_SIGN_UP && resultCode == SignUpActivity.RESULT_CODE_SIGN_UP) {
            // Result 1001 is set on every success path in this class: here, in the other bind and
            // set-password branches, after password login and after a social login with a phone on
            // file.
            setResult(1001);
            finish();
            // 重置密码返回
        } else if (requestCode == REQUEST_CODE_RESET_PWD && resultCode == 111) {

            // 第三方登录绑定手机号码返回
        } else if (requestCode == REQUEST_CODE_BIND_PHONE_PLATFORM && resultCode == SignUpActivity.RESULT_CODE_BIND_PHONE) {
            setResult(1001);
            finish();
            // 设置密码返回
        } else if (requestCode == REQUEST_CODE_SET_PWD && resultCode == SetPasswordActivity.RESULT_CODE_SUCCESS) {
            setResult(1001);
            finish();
            // 修改绑定手机号码返回
        } else if (requestCode == REQUEST_CODE_BIND_PHONE && resultCode == SignUpActivity.RESULT_CODE_BIND_PHONE) {
            setResult(1001);
            finish();
            //友盟分享对应页面返回
        } else {
            // Every request not matched above, including a known request code with a different
            // result code, is handed to the Umeng share API so a pending third-party authorization
            // can complete and reach umAuthListener.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Checks phone format, then privacy agreement, then network, stopping with a toast at the
     * first failure; only after all three pass does it show progress and post phone and password.
     */
    private void loginRequest() {
        String phone = mEtUsername.getText().toString();
        String psw = mEtPwd.getText().toString();
        if (!AppUtil.isMobile(phone)) {
            ToastUtil.show("手机号格式不正确");
            return;
        }
        if(!checkprotocol.isChecked()){
            ToastUtil.show(R.string.str_tongyiyueding);
            return;
        }
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        }
        CustomProgress.show(this);
        new RetroFitUtil<UserInfo>(this, RetroFactory.getIstance().getService().login(phone, psw)).request(new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo o) {
                // Registers the returned user id as a push alias; the callback's outcome is
                // ignored and does not delay the steps below.
                PushAgent.getInstance(context.getApplicationContext()).addAlias(o.getId(), "YokaUID", new UTrack.ICallBack() {

                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
                // The user is stored before the progress is dismissed and the screen closes with
                // 1001.
                UserInfoUtil.putUserInfo(context, o);
                CustomProgress.dismiss();
                setResult(1001);
                finish();
            }

            @Override
            public void onFail(int code) {
                // On failure only the progress is cleared, leaving the form filled so the user can
                // try again.
                CustomProgress.dismiss();
            }

        });
    }

    /**
     * auth callback interface
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Progress appears as authorization starts; onError, onCancel and the empty-data path
            // of onComplete each dismiss it.
            CustomProgress.show(LoginActivity.this);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // With no data, or when the activity is already destroyed, the result is dropped and
            // the progress shown in onStart is cleared.
            if (data == null || isDestroyed()) {
                CustomProgress.dismiss();
                return;
            }
            // Progress is shown again for the server call; requestSocialLogin dismisses it on each
            // of its exit paths, including validation failure, no network, success and failure.
            CustomProgress.show(context);
            AuthorUser AuthUserinfo = new AuthorUser();
            // The platform is matched by its string form against QQ, SINA and WEIXIN. Any other
            // platform produces an AuthorUser with no nickname, which requestSocialLogin rejects.
            String platformName = String.valueOf(platform);
            Set<Map.Entry<String, String>> set = data.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            Map.Entry<String, String> entry;
            // QQ fields are taken by scanning every entry; a key absent from the map leaves its
            // field unset, and no union id is read for QQ.
            if (platformName.equals("QQ")) {
                while (it.hasNext()) {
                    entry = it.next();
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
                AuthUserinfo.setType(QQ);
            } else if (platformName.equals("SINA")) {
                    entry = it.next();
                    // Weibo values are read by key: avatar_hd supplies the avatar, and id fills
                    // both user id and open id; empty values are skipped.
                    String screen_name = data.get("screen_name");
                    String profile_image_url = data.get("avatar_hd");
                    String gender = data.get("gender");
                    String uid = data.get("id");
                    if (!TextUtils.isEmpty(screen_name)) {
                        AuthUserinfo.setNickname(screen_name);
                    }
                    if (!TextUtils.isEmpty(profile_image_url)) {
                        AuthUserinfo.setAvatar(profile_image_url);
                    }
                    if (!TextUtils.isEmpty(uid)) {
                        AuthUserinfo.setUser_id(uid);
                        AuthUserinfo.setOpen_id(uid);
                    }
                    if(!TextUtils.isEmpty(gender)){
                        AuthUserinfo.setGender(gender);
                    }
                    AuthUserinfo.setType(SINA);
            } else if (platformName.equals("WEIXIN")) {
                // WeChat is scanned like QQ but also copies unionid, which requestSocialLogin
                // sends as the union id.
                while (it.hasNext()) {
                    entry = it.next();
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
                    if (entry.getKey().equals("unionid")) {
                        AuthUserinfo.setUnion_id(entry.getValue());
                    }
                }
                AuthUserinfo.setType(WEIXIN);
            }
            // Whichever branch ran, the filled AuthorUser goes to the server request, which does
            // its own validation.
            requestSocialLogin(AuthUserinfo);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancels both clear progress and show a short message; no server request
            // is made.
            CustomProgress.dismiss();
            ToastUtil.show("登录失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            CustomProgress.dismiss();
            ToastUtil.show("取消登录");
        }
    };

    /**
     * Sends type, open id, union id, nickname, avatar and a fixed "1" to the social-login
     * endpoint; the gender and user id gathered in AuthorUser are not part of this call.
     */
    private void requestSocialLogin(AuthorUser authorUser) {
        if (authorUser == null || TextUtils.isEmpty(authorUser.getNickname())) {
            ToastUtil.show(R.string.network_is_unavailable);
            CustomProgress.dismiss();
            return;
        }
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(R.string.network_is_unavailable);
            CustomProgress.dismiss();
            return;
        }
        CustomProgress.show(context);
        new RetroFitUtil<UserInfo>(this, RetroFactory.getIstance().getService().socialLogin(authorUser.getType(), authorUser.getOpen_id(), authorUser.getUnion_id(), authorUser.getNickname(), authorUser.getAvatar(), "1")).request(new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo o) {
                CustomProgress.dismiss();
                // A null body ends the flow with only the progress dismissed and the screen left
                // open.
                if (o == null) {
                    return;
                }

                // The push alias is registered whether or not the account still needs a phone
                // bound.
                PushAgent.getInstance(context.getApplicationContext()).addAlias(o.getId(), "YokaUID", new UTrack.ICallBack() {

                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });

                // An account with no phone must bind one first. SignUpActivity gets the AuthorUser
                // in "platform_content", and its success comes back under
                // REQUEST_CODE_BIND_PHONE_PLATFORM. UserInfo is not stored on this branch.
                if (TextUtils.isEmpty(o.getPhone())) {
                    Intent intentSignUp = new Intent(context, SignUpActivity.class);
                    intentSignUp.putExtra("sign_up", SignUpActivity.PAGE_ACTION_TYPE_PLATFORM_LOGIN);
                    intentSignUp.putExtra("platform_content", authorUser); //third platform content
                    startActivityForResult(intentSignUp, REQUEST_CODE_BIND_PHONE_PLATFORM);
                } else{
                    // With a phone on file, the user is stored and the screen closes with 1001.
                    UserInfoUtil.putUserInfo(context, o);
                    setResult(1001);
                    finish();
                }
            }

            @Override
            public void onFail(int code) {
                CustomProgress.dismiss();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses progress in case a request or authorization is still showing it as the
        // activity is destroyed.
        CustomProgress.dismiss();
    }
}
