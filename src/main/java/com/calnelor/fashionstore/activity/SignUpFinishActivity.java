/*
 * Collects a nickname and password to finish registering the phone number passed in the launching
 * intent, then sends all three to the register service. Two text watchers show each field's clear
 * button only while that field has text, and they re-evaluate whether the finish button is
 * enabled. A click on finish has to pass a two-second throttle, then a local nickname-length and
 * password-format check, then a network check before the request goes out. On success the returned
 * user record is stored through UserInfoUtil, RESULT_CODE_SUCCESS is returned to the caller and
 * the screen closes. On failure only the progress dialog is dismissed, so the user can edit and
 * resubmit.
 */
package com.calnelor.fashionstore.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

public class SignUpFinishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code handed to the launching activity through setResult, and only after a successful
     * registration; callers compare against it in onActivityResult.
     */
    public static final int RESULT_CODE_SUCCESS = 21;
    /**
     * Extra key under which the caller must put the phone number; finishSignUp reads it only at
     * submit time, and a missing extra gives null to the register call.
     */
    public static final String INTENT_EXTRA_KEY_PHONE = "phone";

    private EditText mEtNickname, mEtPwd;
    private Button mBtnClearNickname, mBtnClearPwd, mBtnHidePwd, mBtnFinish;
    /**
     * True while the password is shown as plain text; flipped on each btn_pwd_hide click and kept
     * in step with the button's drawable.
     */
    private boolean isShownPwd = false;

    /**
     * Time in milliseconds of the last accepted finish click; it starts at 0, so the first click
     * always passes the throttle.
     */
    long lastClickTime;//最近的一次提交时间

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_finish);
        setPageTitle("完成注册");
        initView();
    }

    private void initView() {
        findViewById(R.id.back_button).setOnClickListener(this);

        mEtNickname = findViewById(R.id.et_input_nickname);
        mEtPwd = findViewById(R.id.et_input_pwd);
        mBtnClearNickname = findViewById(R.id.btn_clear);
        mBtnClearNickname.setOnClickListener(this);
        mBtnClearPwd = findViewById(R.id.btn_clear_pwd);
        mBtnClearPwd.setOnClickListener(this);
        mBtnHidePwd = findViewById(R.id.btn_pwd_hide);
        mBtnHidePwd.setOnClickListener(this);
        mBtnFinish = findViewById(R.id.btn_next);
        mBtnFinish.setOnClickListener(this);

        mEtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear button in step with the field: visible only while it holds at
                // least one character.
                if (s.length() > 0) {
                    mBtnClearNickname.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearNickname.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText("") from the clear button, so clearing
                // either field disables the finish button at once.
                checkButtonState();
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
     * 检查注册按钮可用性
     */
    private void checkButtonState() {
        // Enabled only when both raw, untrimmed fields are non-empty; a nickname of only spaces
        // enables the button even though finishSignUp trims it to "".
        if (!TextUtils.isEmpty(mEtNickname.getText().toString()) && !TextUtils.isEmpty(mEtPwd.getText().toString())) {
            mBtnFinish.setEnabled(true);
        } else {
            mBtnFinish.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_clear:
                mEtNickname.setText("");
                mBtnClearNickname.setVisibility(View.GONE);
                break;
            case R.id.btn_clear_pwd:
                mEtPwd.setText("");
                mBtnClearPwd.setVisibility(View.GONE);
                break;
            case R.id.btn_next:
                // Throttle: clicks at 10000 ms and 11500 ms differ by 1500, which is not > 2000,
                // so the second is ignored; lastClickTime moves only on accepted clicks, so a
                // click at 12001 ms passes.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    finishSignUp();
                }
                break;
            case R.id.btn_pwd_hide:
                if (isShownPwd) {
                    // Switches between masked and plain display; the drawable set in each branch
                    // shows the new state.
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShownPwd = false;
                    mBtnHidePwd.setBackgroundResource(R.drawable.pwd_hide);
                } else {
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShownPwd = true;
                    mBtnHidePwd.setBackgroundResource(R.drawable.pwd_show);
                }
                break;
        }
    }

    /**
     * 注册
     */
    private void registerRequest(String phone, String nickname, String pwd) {
        // Offline input gets a toast and no request, and no progress dialog is shown.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
        } else {
            CustomProgress.show(this);
            // The progress dialog is shown before the call, and both callbacks dismiss it so it
            // never outlives the request.
            new RetroFitUtil<UserInfo>(this, RetroFactory.getIstance().getService().register(phone, nickname, pwd)).request(new ResponseListener<UserInfo>() {
                @Override
                public void onSuccess(UserInfo o) {
                    //登录成功
                    UserInfoUtil.putUserInfo(SignUpFinishActivity.this, o);
                    CustomProgress.dismiss();
                    // The result must be set before finish() for the caller to receive it.
                    setResult(RESULT_CODE_SUCCESS);
                    finish();
                }

                @Override
                public void onFail(int code) {
                    // Failure leaves both fields and the screen as they are, so a retry only needs
                    // another click once the throttle window has passed.
                    CustomProgress.dismiss();
                }
            });
        }
    }

    /**
     * 完成注册
     */
    private void finishSignUp() {
        String nickname = mEtNickname.getText().toString().trim();
        // The limit is 16 units as measured by AppUtil.getGBStrLength, while the user is told 8
        // characters; the trimmed nickname is what gets measured and sent.
        if (AppUtil.getGBStrLength(nickname) > 16) {
            ToastUtil.show("昵称不能超过8个字");
        } else {
            String pwd = mEtPwd.getText().toString().trim();
            String phone = getIntent().getStringExtra(INTENT_EXTRA_KEY_PHONE);
            // The password is also trimmed before the format check, so surrounding spaces are
            // neither checked nor sent.
            if (!AppUtil.isValidPassword(pwd)) {
                ToastUtil.show("密码格式不正确");
            } else {
                registerRequest(phone, nickname, pwd);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from staying on screen when the activity is
        // destroyed mid-request.
        CustomProgress.dismiss();
    }
}
