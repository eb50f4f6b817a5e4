/*
 * Drives one phone-number-and-SMS-code screen that serves four flows: registration, password
 * reset, phone binding, and phone binding after a third-party platform login. The flow is chosen
 * once in onCreate from an intent extra and held as a PageActionType strategy in mPageAction. The
 * shared click handler sends the get-code button to requestVerifyCode and the next button to
 * clickOkButton. Network callbacks then continue through afterVerifySuccess. Each Retrofit request
 * wrapped in RetroFitUtil shows CustomProgress first and dismisses it in its callbacks, and a
 * Handler countdown blocks new code requests for a while. After verification the screen starts a
 * follow-up activity for a result, and it finishes with its own result when that activity returns
 * its success code.
 */
package com.calnelor.fashionstore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.AuthorUser;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.DesUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

/**
 * The view fields and mPageAction stay null until onCreate has run initView, so the click and text
 * callbacks rely on that setup having finished.
 */
public class SignUpActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Intent extra key holding one of the PAGE_ACTION_TYPE_* values; a missing extra falls back to
     * registration.
     */
    public static final String INTENT_PAGE_ACTIONTYPE = "sign_up";
    /**
     * Intent extra key for an int platform type, read into mPlatformType with 0 when absent and
     * forwarded as usertype to SetPasswordActivity.
     */
    public static final String INTENT_PLATFORM_TYPE = "platform";
    /**
     * Intent extra key for the serializable AuthorUser, read only in the platform-login flow.
     */
    public static final String INTENT_PLATFORM_INFO = "platform_content";
    //页面Action：注册
    public static final int PAGE_ACTION_TYPE_SIGN_UP = 1;
    //页面Action：重置密码
    public static final int PAGE_ACTION_TYPE_RESET_PWD = 2;
    //页面Action：绑定手机号
    public static final int PAGE_ACTION_TYPE_BIND_PHONE = 3;
    /**
     * Platform-login flow: the only action that reads the AuthorUser and sourceid extras, and its
     * code check continues through socialBindphone.
     */
    public static final int PAGE_ACTION_TYPE_PLATFORM_LOGIN = 4;

    /**
     * Request codes for the follow-up activities; onActivityResult pairs each one with that
     * activity's own success code.
     */
    public static final int REQUEST_CODE_SIGN_UP = 12;
    public static final int REQUEST_CODE_SET_PWD = 13;

    //注册成功
    public static final int RESULT_CODE_SIGN_UP = 111;
    /**
     * Returned both when socialBindphone reports a non-"0" flag and when SetPasswordActivity
     * succeeds in the platform flow.
     */
    public static final int RESULT_CODE_BIND_PHONE = 113;
    /**
     * Request code ResetPwdAction uses when it opens ResetPwdSuccessActivity.
     */
    public static final int REQUEST_CODE_RESET_PWD = 11;

    private Context context;
    /**
     * Set only in initProvision, which only SignUpAction calls, and read only in signUpVerifyCode,
     * which only that action reaches.
     */
    CheckBox checkprotocol;
    private Button mBtnNext;
    private Button mBtnClearNumber;
    private Button mBtnGetCode;
    private EditText mEtNumber;
    private EditText mEtInputCode;
    private TextView userName;
    private ImageView userheader;
    private ImageView toplog;
    /**
     * Strategy for the current flow; it stays null if the action extra is none of the four known
     * values, yet initView still calls initViews on it.
     */
    private PageActionType mPageAction;
    /**
     * Third-party account from the intent; null outside the platform-login flow.
     */
    private AuthorUser user;
    private String sourceId = "";
    private int mPlatformType;
    /**
     * Account id from socialBindphone when it reports flag "0", forwarded as uid by the platform
     * action's afterVerifySuccess.
     */
    private String mUserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        context = this;

        // Defaults to PAGE_ACTION_TYPE_SIGN_UP when the extra is missing.
        int actionType = getIntent().getIntExtra(INTENT_PAGE_ACTIONTYPE, PAGE_ACTION_TYPE_SIGN_UP);
        switch (actionType) {
            case PAGE_ACTION_TYPE_SIGN_UP:
                mPageAction = new SignUpAction();
                break;
            case PAGE_ACTION_TYPE_RESET_PWD:
                mPageAction = new ResetPwdAction();
                break;
            case PAGE_ACTION_TYPE_BIND_PHONE:
                mPageAction = new BindPhoneAction();
                break;
            case PAGE_ACTION_TYPE_PLATFORM_LOGIN:
                mPageAction = new BindPhonePlatformAction();
                user = (AuthorUser) getIntent().getSerializableExtra(INTENT_PLATFORM_INFO);
                sourceId = getIntent().getStringExtra("sourceid");
                break;
        }
        mPlatformType = getIntent().getIntExtra(INTENT_PLATFORM_TYPE, 0);
        // Must run after mPageAction is set, because its last step hands view setup to the action.
        initView();
    }

    private void initView() {
        mEtInputCode = (EditText) findViewById(R.id.et_input_code);
        mEtNumber = (EditText) findViewById(R.id.et_input_number);
        mBtnClearNumber = (Button) findViewById(R.id.btn_clear);
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);

        userheader = (ImageView) findViewById(R.id.user_header);
        toplog = (ImageView) findViewById(R.id.top_log);
        userName = (TextView) findViewById(R.id.user_nickname);

        // Shows the clear button while the number field has text and rechecks the next button
        // after every edit.
        mEtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mBtnClearNumber.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearNumber.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonState();
            }
        });

        mEtInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonState();
            }
        });

        // All four clickable views share onClick, which routes by view id.
        mBtnClearNumber.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
        findViewById(R.id.public_title).setOnClickListener(this);

        // Assigned after the watchers are added; they only fire on later edits, by which time this
        // field is set.
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        // Runs last so each action can relabel the next button, re-bind it and show or hide parts
        // of the layout.
        mPageAction.initViews();
    }

    private void initProvision() {
        findViewById(R.id.rule).setVisibility(View.VISIBLE);
        TextView protocolTv = (TextView) findViewById(R.id.protocol_tv);
        checkprotocol = (CheckBox) findViewById(R.id.checkbox_protocol);

        // The clickable span runs from index 8 to the end, so only the trailing policy title opens
        // UserRuleActivity and the leading text stays plain.
        SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserRuleActivity.class);
                intent.putExtra("url", "https://store.example/h5/protocolhot.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drawn black without underline; the transparent highlight set below removes the
                // tap highlight.
                ds.setColor(Color.parseColor("#000000"));
                ds.setUnderlineText(false);
            }
        }, 8, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolTv.setText(spannableString);
        protocolTv.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what lets the span's onClick receive taps.
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Enables next only when both fields are non-empty as typed, without trimming. For example, a
     * number of two spaces enables it, but getPhoneNumber later trims that to an empty string.
     */
    private void checkButtonState() {
        if (TextUtils.isEmpty(mEtInputCode.getText().toString()) || TextUtils.isEmpty(mEtNumber.getText().toString())) {
            mBtnNext.setEnabled(false);
        } else {
            mBtnNext.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Get-code and next delegate to the current action, so their behavior differs per flow;
        // the title bar closes the screen.
        switch (v.getId()) {
            case R.id.btn_clear:
                mEtNumber.setText("");
                mBtnClearNumber.setVisibility(View.GONE);
                break;
            case R.id.btn_get_code:
                mPageAction.requestVerifyCode();
                break;
            case R.id.btn_next:
                mPageAction.clickOkButton();
                break;
            case R.id.public_title:
                this.finish();
                break;
            default:
                break;
        }
    }

    //点击获取验证码
    private void getCode() {
        // Validates the trimmed number with AppUtil.isMobile before any request; an invalid number
        // only shows a toast.
        String number = getPhoneNumber();
        if (!AppUtil.isMobile(number)) {
            ToastUtil.show("手机号格式不正确");
        } else {
            getmessageCodeRequest(number);
        }
    }

    private void getmessageCodeRequest(String number) {
        // Without network it toasts and returns before the progress dialog appears, so nothing
        // needs dismissing.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        } else {
            CustomProgress.show(this);
        }
        new RetroFitUtil<>(this, RetroFactory.getIstance().getService().getMessageCode(number)).request(new ResponseListener<String>() {

            @Override
            public void onSuccess(String object) {
                CustomProgress.dismiss();
                ToastUtil.show("发送成功");
                // On success the button is locked and the countdown starts at once through an
                // immediate message; the handler makes the button clickable again when the count
                // runs out.
                mBtnGetCode.setBackgroundResource(R.drawable.get_code_btn_waiting_bg);
                mBtnGetCode.setTextColor(Color.WHITE);
                mBtnGetCode.setClickable(false);
                mHandler.sendEmptyMessage(MSG_WHAT_GET_CODE_TIMER); //handle里面设置为true

            }

            @Override
            public void onFail(int statusCode) {
                // On failure only the dialog is dismissed, and the button stays usable for another
                // try.
                CustomProgress.dismiss();
            }
        });
    }


    /**
     * Reset flow: one call checks the code for the number, and success goes through
     * verifySuccess(1) to the action's afterVerifySuccess.
     */
    private void checkmessageCodeAndResetPswRequest(String number, String input_code) {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        } else {
            CustomProgress.show(this);
        }
        new RetroFitUtil<>(this, RetroFactory.getIstance().getService().checkCodeAndResetPsw(number, input_code)).request(new ResponseListener<String>() {

            @Override
            public void onSuccess(String object) {
                CustomProgress.dismiss();
                verifySuccess(1);
            }

            @Override
            public void onFail(int statusCode) {
                CustomProgress.dismiss();
            }
        });
    }


    private static final int MSG_WHAT_GET_CODE_TIMER = 101;
    /**
     * Seconds left before another code may be requested; reset to 60 when the countdown ends.
     */
    private int mTimer = 60;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_GET_CODE_TIMER:
                    // Each message shows the current count, decrements it and reschedules itself
                    // one second later. The label runs 60s, 59s and on down to 1s, then the next
                    // message finds mTimer at 0, restores the button and resets the count, about
                    // 60 seconds after sending.
                    if (mTimer > 0) {
                        mBtnGetCode.setText("再次发送" + mTimer + "s");
                        mTimer--;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_GET_CODE_TIMER, 1000);
                    } else {
                        mTimer = 60;
                        mBtnGetCode.setBackgroundResource(R.drawable.get_code_btn_bg);
                        mBtnGetCode.setTextColor(Color.WHITE);
                        mBtnGetCode.setClickable(true);
                        mBtnGetCode.setText("获取验证码"); //重新获得验证码
                    }
                    break;
            }
        }
    };


    /**
     * codeType 0 asks for a code and codeType 1 checks it; the number format is validated first in
     * both cases.
     */
    private void getCodeAndResetPwd(int codeType) {
        String number = getPhoneNumber();
        if (!AppUtil.isMobile(number)) {
            ToastUtil.show("手机号格式不正确");
        } else {
            //0 获取验证码 1 验证验证码
            String input_code = mEtInputCode.getText().toString().trim();
            // An empty code only blocks codeType 1, so asking for a code with the code field empty
            // still reaches getCode, which checks the number again.
            if (codeType == 1 && TextUtils.isEmpty(input_code)) {
                ToastUtil.show("验证码不能为空");
            } else if (codeType == 0){
                getCode();
            }else {
                checkmessageCodeAndResetPswRequest(number, input_code);
            }
        }
    }

    /**
     * Only code 1 continues the flow; any other value does nothing.
     */
    private void verifySuccess(int code) {
        if (code == 1) {
            mPageAction.afterVerifySuccess();
        }
    }

    /**
     * Registration check: an empty trimmed code, then an unchecked agreement box, each stop with a
     * toast before the server check. The number format is not checked here.
     */
    private void signUpVerifyCode() {

        String number = getPhoneNumber();
        String input_code = mEtInputCode.getText().toString().trim();
        if (TextUtils.isEmpty(input_code)) {
            ToastUtil.show("验证码不能为空");
        } else if (!checkprotocol.isChecked()) {
            ToastUtil.show(R.string.str_tongyiyueding);
        } else {
            checkCode(number, input_code);
        }
    }


    /**
     * Shows the dialog and asks the server to check the code; on success it dismisses the dialog
     * and continues with the action's afterVerifySuccess.
     */
    private void checkCode(String phone, String input_code) {//校验验证码
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        } else {
            CustomProgress.show(this);
        }
        new RetroFitUtil<>(this, RetroFactory.getIstance().getService().checkCode(phone, input_code)).request(new ResponseListener<String>() {

            @Override
            public void onSuccess(String object) {
                CustomProgress.dismiss();
                mPageAction.afterVerifySuccess();
            }

            @Override
            public void onFail(int statusCode) {
                CustomProgress.dismiss();
            }
        });
    }

    /**
     * Platform flow: once the server accepts the code, the same number goes on to socialBindphone;
     * the number is final because the callback captures it.
     */
    private void platformLoginVerifyCode(final AuthorUser user) {
        final String number = getPhoneNumber();
        String input_code = mEtInputCode.getText().toString().trim();
        if (TextUtils.isEmpty(input_code)) {
            ToastUtil.show("验证码不能为空");
        } else {
            if (!AppUtil.isNetworkAvailable(this)) {
                ToastUtil.show(R.string.network_is_unavailable);
                CustomProgress.dismiss();
                return;
            } else {
                // This dialog is not dismissed on success. It stays up into socialBindphone, whose
                // answer dismisses it, and onDestroy also dismisses it.
                CustomProgress.show(this);
            }
            new RetroFitUtil<>(this, RetroFactory.getIstance().getService().checkCode(number, input_code)).request(new ResponseListener<String>() {
                @Override
                public void onSuccess(String object) {
                    // The dialog shown above is still up at this point, and socialBindphone's
                    // callbacks dismiss it.
                    socialBindphone(user,number);
                }

                @Override
                public void onFail(int statusCode) {
                    CustomProgress.dismiss();
                }
            });
        }
    }


    /**
     * Sends the platform type, open id, nickname and avatar from the AuthorUser together with the
     * phone number.
     */
    private void socialBindphone(AuthorUser user, String number) {
        new RetroFitUtil<>(this, RetroFactory.getIstance().getService().socialBindphone(user.getType(), user.getOpen_id(), user.getNickname(), user.getAvatar(), number)).request(new ResponseListener<UserInfo>() {

            @Override
            public void onSuccess(UserInfo object) {
                CustomProgress.dismiss();
                if (object != null) {
                    // Any non-null answer is stored through UserInfoUtil before its flag is
                    // checked.
                    UserInfoUtil.putUserInfo(context, object);
                    if (!TextUtils.isEmpty(object.getFlag())) {
                        // Flag "0" keeps the returned id and goes on to set a password, while any
                        // other non-empty flag ends the screen with RESULT_CODE_BIND_PHONE. A null
                        // answer or an empty flag leaves the screen open with the dialog closed.
                        if (object.getFlag().equals("0")) {  //未绑定手机号，设置新密码
                            mUserid = object.getId();
                            mPageAction.afterVerifySuccess();
                        } else {
                            setResult(RESULT_CODE_BIND_PHONE);//绑定成功,返回自动登录
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFail(int statusCode) {
                CustomProgress.dismiss();
            }
        });
    }

    /**
     * Needs both the trimmed number and the raw code to be non-empty, otherwise it toasts. It
     * builds a JSON object from the username and pwd extras, codeType "1", the number and the
     * code, and passes its text to DesUtil.encrypt. Exceptions are caught and printed.
     */
    private void bindPhone() {
        String number = getPhoneNumber();
        String input_code = mEtInputCode.getText().toString();
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(input_code)) {
            try {
                JSONObject object = new JSONObject();

                object.put("username", getIntent().getStringExtra("username"));
                object.put("pwd", getIntent().getStringExtra("pwd"));
                object.put("codeType", "1");
                object.put("phoneNumber", number);
                object.put("phoneCode", input_code);

                String info = object.toString();
                DesUtil.encrypt(info);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show("手机号或验证码不能为空");
        }
    }

    /**
     * The trimmed number used by every flow; the clear button and the enable check see the
     * untrimmed text.
     */
    private String getPhoneNumber() {
        return mEtNumber.getText().toString().trim();
    }

    /**
     * One implementation per flow. initViews adjusts the shared layout, requestVerifyCode and
     * clickOkButton back the two buttons, and afterVerifySuccess runs once the server has accepted
     * the code.
     */
    private interface PageActionType {
        void initViews();

        void requestVerifyCode();

        void clickOkButton();

        void afterVerifySuccess();
    }

    private class SignUpAction implements PageActionType {

        @Override
        public void initViews() {
            // Registration is the only flow that shows the top logo, the agreement row and the
            // background image.
            setPageTitle("注册");
            toplog.setVisibility(View.VISIBLE);
            initProvision();
            findViewById(R.id.people_background_layout).setBackgroundResource(R.drawable.login_activity_background);
        }

        @Override
        public void requestVerifyCode() {
            getCode();
        }

        @Override
        public void clickOkButton() {
            signUpVerifyCode();
        }

        @Override
        public void afterVerifySuccess() {
            String number = getPhoneNumber();
            Intent intent = new Intent(SignUpActivity.this, SignUpFinishActivity.class);
            intent.putExtra("phone", number);
            // The result comes back to onActivityResult under REQUEST_CODE_SIGN_UP.
            startActivityForResult(intent, REQUEST_CODE_SIGN_UP);
        }

        /**
         * Span that forwards taps to an optional listener and tints its text; with a null listener
         * taps do nothing.
         */
        private class TextClickListener extends ClickableSpan {
            private View.OnClickListener mListener;

            public TextClickListener(View.OnClickListener listener) {
                mListener = listener;
            }

            @Override
            public void onClick(View widget) {
                if (mListener != null) {
                    mListener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#191919"));
            }
        }
    }

    private class ResetPwdAction implements PageActionType {

        @Override
        public void initViews() {
            setPageTitle("忘记密码");
            // Clears the background and hides the logo; setting the click listener on btn_next
            // again keeps taps routed through onClick.
            findViewById(R.id.people_background_layout).setBackground(null);
            Button okBtn = (Button) findViewById(R.id.btn_next);
            toplog.setVisibility(View.GONE);
            okBtn.setText("确认重置");
            okBtn.setOnClickListener(SignUpActivity.this);
        }

        @Override
        public void requestVerifyCode() {
            // Both buttons go through getCodeAndResetPwd, so the number format is validated for
            // the check step as well.
            getCodeAndResetPwd(0);
        }

        @Override
        public void clickOkButton() {
            getCodeAndResetPwd(1);
        }

        @Override
        public void afterVerifySuccess() {
            String number = getPhoneNumber();
            Intent intent = new Intent(SignUpActivity.this, ResetPwdSuccessActivity.class);
            intent.putExtra("number", number);
            startActivityForResult(intent, REQUEST_CODE_RESET_PWD);
        }
    }

    private class BindPhoneAction implements PageActionType {

        @Override
        public void initViews() {

            setPageTitle("手机绑定");
            findViewById(R.id.people_background_layout).setBackground(null);
            final Button okBtn = (Button) findViewById(R.id.btn_next);
            toplog.setVisibility(View.GONE);
            okBtn.setText("绑定手机号");
            okBtn.setOnClickListener(SignUpActivity.this);
        }

        @Override
        public void requestVerifyCode() {
            getCode();
        }

        @Override
        public void clickOkButton() {
            bindPhone();
        }

        @Override
        public void afterVerifySuccess() {

        }
    }

    private class BindPhonePlatformAction implements PageActionType {
        @Override
        public void initViews() {
            // Shows the account block, filled with the nickname and the circle-cropped avatar,
            // with a default head as placeholder while it loads; with no user the block is shown
            // unfilled.
            findViewById(R.id.user_info_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.people_background_layout).setBackground(null);
            toplog.setVisibility(View.GONE);
            setPageTitle("手机绑定");
            if (user != null) {
                userName.setText(user.getNickname());
                Glide.with(context).load(user.getAvatar()).centerCrop().placeholder(R.drawable.defaut_head).bitmapTransform(new CropCircleTransformation(context)).into(userheader);
            }
            final Button okBtn = (Button) findViewById(R.id.btn_next);
            okBtn.setText("绑定手机号");
            okBtn.setOnClickListener(SignUpActivity.this);
        }

        @Override
        public void requestVerifyCode() {
            getCode();
        }

        @Override
        public void clickOkButton() {
            // Passes the user read in onCreate; socialBindphone reads that user's fields, so this
            // flow needs the AuthorUser extra.
            platformLoginVerifyCode(user);
        }

        @Override
        public void afterVerifySuccess() {
            // Forwards the number, the untrimmed code, mUserid from socialBindphone, the platform
            // type, and the caller's source and profile extras read again from the intent.
            Intent intent = new Intent(SignUpActivity.this, SetPasswordActivity.class);
            intent.putExtra("account_type", SetPasswordActivity.NEW_ACCOUNT);
            intent.putExtra("phone", getPhoneNumber());
            intent.putExtra("code", mEtInputCode.getText().toString());
            intent.putExtra("uid", mUserid);
            intent.putExtra("sourceid", getIntent().getStringExtra("sourceid"));
            intent.putExtra("usertype", mPlatformType);
            intent.putExtra("_sourceid", getIntent().getStringExtra("_sourceid"));
            intent.putExtra("nickname", getIntent().getStringExtra("nickname"));
            intent.putExtra("userheadimg", getIntent().getStringExtra("userheadimg"));
            intent.putExtra("token", getIntent().getStringExtra("token"));
            // The result returns under REQUEST_CODE_SET_PWD.
            startActivityForResult(intent, REQUEST_CODE_SET_PWD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each child activity returns its own success code; any other pair leaves this screen open.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RESET_PWD && resultCode == ResetPwdSuccessActivity.RESULT_CODE_SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_CODE_SIGN_UP && resultCode == SignUpFinishActivity.RESULT_CODE_SUCCESS) {
            // The child's data is passed through unchanged to this screen's caller.
            setResult(RESULT_CODE_SIGN_UP, data);
            finish();
        } else if (requestCode == REQUEST_CODE_SET_PWD && resultCode == SetPasswordActivity.RESULT_CODE_SUCCESS) {
            setResult(RESULT_CODE_BIND_PHONE, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomProgress.dismiss();
        // Removing pending countdown messages stops the handler from touching this screen's button
        // after it is destroyed.
        mHandler.removeMessages(MSG_WHAT_GET_CODE_TIMER);
    }
}
