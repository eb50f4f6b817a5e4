/*
 * First step of changing the account's phone number. It reuses the sign-up-finish layout, hides
 * the nickname row, shows a phone field and asks for the current password. Next is enabled while
 * both fields are non-empty. A click requires a non-empty trimmed password and a number that
 * passes AppUtil.isMobile, then network access, then a checkPsw call with the token and password.
 * On success it opens UpdatePhoneFinishActivity with the new number under "phone" for request code
 * 2, and any RESULT_OK that comes back closes this screen.
 */
package com.calnelor.fashionstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

/**
 * 修改手机号第一步，验证密码
 */
public class UpdatePhoneActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Request code for the reset-password screen; the link that starts it is hidden in initView.
     */
    public static final int REQUEST_CODE_RESET_PWD = 1;
    /**
     * Request code for the second step, UpdatePhoneFinishActivity.
     */
    public static final int REQUEST_CODE_UPDATE_PHONE = 2;

    private EditText mEtPhone, mEtPwd;
    private Button mBtnNext, mBtnHidePwd;
    /**
     * True while the password is shown as plain text; toggled by btn_pwd_hide.
     */
    private boolean isShownPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_finish);
        initView();
    }

    /**
     * 隐藏不相关的模块，显示修改手机的相关模块
     */
    private void initView() {
        setPageTitle("修改手机号");
        findViewById(R.id.fl_nickname).setVisibility(View.GONE);
        findViewById(R.id.ll_input_number).setVisibility(View.VISIBLE);
        mEtPhone = findViewById(R.id.et_input_number);
        mEtPwd = findViewById(R.id.et_input_pwd);
        mEtPwd.setHint("请输入密码");
        mBtnHidePwd = findViewById(R.id.btn_pwd_hide);
        mBtnHidePwd.setOnClickListener(this);
        mBtnNext = findViewById(R.id.btn_next);
        mBtnNext.setText("下一步");
        mBtnNext.setOnClickListener(this);

        mEtPhone.addTextChangedListener(new TextWatcher() {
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
        mEtPwd.addTextChangedListener(new TextWatcher() {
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
        findViewById(R.id.back_button).setOnClickListener(this);
        TextView toReset = (TextView) findViewById(R.id.tv_forget_pwd);
        toReset.setOnClickListener(this);
        // The forget-password link keeps its listener but is hidden on this page.
        toReset.setVisibility(View.GONE);

    }

    /**
     * 检查下一步按钮可用性
     */
    private void checkButtonState() {
        // Both fields are checked as typed, so a password made only of spaces still enables the
        // button.
        if (!TextUtils.isEmpty(mEtPhone.getText().toString()) && !TextUtils.isEmpty(mEtPwd.getText().toString())) {
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_next:
                toNext();
                break;
            case R.id.btn_pwd_hide:
                // Each branch switches the field's masking and sets the button drawable for the
                // new state.
                if (isShownPwd) {
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShownPwd = false;
                    mBtnHidePwd.setBackgroundResource(R.drawable.pwd_show);
                } else {
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShownPwd = true;
                    mBtnHidePwd.setBackgroundResource(R.drawable.pwd_hide);
                }
                break;
            case R.id.tv_forget_pwd:
                Intent resetIntent = new Intent(this, SignUpActivity.class);
                resetIntent.putExtra("sign_up", SignUpActivity.PAGE_ACTION_TYPE_RESET_PWD);
                startActivityForResult(resetIntent, REQUEST_CODE_RESET_PWD);
                break;
        }
    }


    /**
     * 验证密码，成功后进入下一步
     */
    private void toNext() {
        String pwd = mEtPwd.getText().toString().trim();
        String number = mEtPhone.getText().toString().trim();//手机号码
        // The trim makes a password of only spaces, which enabled the button, fail here with the
        // empty-password toast.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show("密码不能为空");
        } else if (!AppUtil.isMobile(number)) {
            ToastUtil.show("手机号格式不正确");
        } else {
            if (!AppUtil.isNetworkAvailable(this)) {
                ToastUtil.show(getString(R.string.network_is_unavailable));
            } else {
                CustomProgress.show(this);//请求中动画
                // The progress dialog covers the request, and each callback dismisses it.
                new RetroFitUtil<String>(this, RetroFactory.getIstance().getService().checkPsw(UserInfoUtil.getUserToken(this), pwd)).request(new ResponseListener<String>() {//请求网络
                    @Override
                    public void onSuccess(String o) {
                        Intent intent = new Intent(UpdatePhoneActivity.this, UpdatePhoneFinishActivity.class);
                        // The number captured at click time is what the second step receives,
                        // under the "phone" key.
                        intent.putExtra("phone", number);
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_PHONE);
                        CustomProgress.dismiss();//请求结束
                    }

                    @Override
                    public void onFail(int code) {
                        // A failed check leaves this screen open with both fields intact.
                        CustomProgress.dismiss();//请求结束
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from either the reset or the second step
        // closes this screen.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the progress dialog from staying on screen if the activity is destroyed
        // mid-request.
        CustomProgress.dismiss();
    }
}
