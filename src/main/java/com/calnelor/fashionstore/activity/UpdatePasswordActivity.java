/*
 * Reuses the sign-up-finish layout to change the logged-in user's password: it hides the nickname
 * row, shows the old-password and confirmation rows, and relabels the hints and the button.
 * Watchers on the old and new fields enable the button once both are non-empty; the confirmation
 * field is checked only on submit. Submit checks both formats, then that the confirmation matches,
 * then the network, and then sends the token, old and new password to resetPsw. Success deletes
 * the stored user info and returns RESULT_OK. The forget-password link opens SignUpActivity in
 * reset mode with request code 1, and a RESULT_OK from there is passed up as RESULT_OK too.
 */
package com.calnelor.fashionstore.activity;

import android.content.Context;
import android.content.Intent;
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
 * 修改密码
 */
public class UpdatePasswordActivity extends SwipeBackActivity implements View.OnClickListener {
    private EditText mEtNewPwd;
    private EditText mEtNewPwdConfirm;


    private Button  mBtnHidePwdNew, mBtnHidePwdOld;
    private Button  mBtnHidePwdConfirm;

    private EditText mEtOldPwd;
    private Button mBtnNext;
    /**
     * Activity reference used inside the success callback to delete the stored user info.
     */
    private Context context;
    /**
     * Shared by both the btn_pwd_hide and btn_pwd_hide_new cases, each of which switches the
     * display of the new-password field.
     */
    private boolean isShownNewPwd = false;
    private boolean isShownOldPwd = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as sign-up finish; initView hides and shows its sections to fit this page.
        setContentView(R.layout.activity_sign_up_finish);
        context = this;
        initView();
    }

    /**
     * 隐藏不相关的模块，显示旧密码输入项
     */
    private void initView() {
        findViewById(R.id.back_button).setOnClickListener(this);
        setPageTitle("修改密码");
        findViewById(R.id.fl_nickname).setVisibility(View.GONE);
        findViewById(R.id.rl_pwd_old).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_pwd_new).setVisibility(View.VISIBLE);

        mEtOldPwd = (EditText) findViewById(R.id.et_input_pwd_old);
        mBtnHidePwdOld = (Button) findViewById(R.id.btn_pwd_hide_old);
        mBtnHidePwdOld.setVisibility(View.GONE);
        mBtnHidePwdOld.setOnClickListener(this);

        mEtNewPwd = (EditText) findViewById(R.id.et_input_pwd);
        mEtNewPwd.setHint("请输入新密码，至少6位英文或数字");
        // The confirmation field has no watcher, so typing in it alone never changes whether the
        // button is enabled.
        mEtNewPwdConfirm = (EditText) findViewById(R.id.et_input_pwd_new);
        mEtNewPwdConfirm.setHint("新密码确认");
        mBtnHidePwdNew = (Button) findViewById(R.id.btn_pwd_hide);
        mBtnHidePwdNew.setVisibility(View.GONE);
        mBtnHidePwdConfirm = (Button) findViewById(R.id.btn_pwd_hide_new);
        mBtnHidePwdConfirm.setVisibility(View.GONE);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mBtnNext.setText("修改密码");


        // Only the old and new fields are watched; either edit re-runs checkButtonState.
        mEtOldPwd.addTextChangedListener(new TextWatcher() {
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
        mEtNewPwd.addTextChangedListener(new TextWatcher() {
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

        TextView toReset = (TextView) findViewById(R.id.tv_forget_pwd);
        toReset.setOnClickListener(this);
        toReset.setVisibility(View.VISIBLE);

    }


    /**
     * 检查修改密码按钮状态
     */
    private void checkButtonState() {
        // Enabled when both the old and the new field are non-empty as typed, before trimming.
        if (!TextUtils.isEmpty(mEtOldPwd.getText().toString())&&!TextUtils.isEmpty(mEtNewPwd.getText().toString())) {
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
                // No time throttle here; each click runs the full validation and, if that passes,
                // sends a request.
                updatePwd();
                break;
            case R.id.btn_pwd_hide:
                if (isShownNewPwd) {
                    mEtNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShownNewPwd = false;
                    mBtnHidePwdNew.setBackgroundResource(R.drawable.pwd_hide);
                } else {
                    mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShownNewPwd = true;
                    mBtnHidePwdNew.setBackgroundResource(R.drawable.pwd_show);
                }
                break;
            case R.id.btn_pwd_hide_new:
                if (isShownNewPwd) {
                    mEtNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShownNewPwd = false;
                    mBtnHidePwdNew.setBackgroundResource(R.drawable.pwd_hide);
                } else {
                    mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShownNewPwd = true;
                    mBtnHidePwdNew.setBackgroundResource(R.drawable.pwd_show);
                }
                break;
            case R.id.btn_pwd_hide_old:
                if (isShownOldPwd) {
                    mEtOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShownOldPwd = false;
                    mBtnHidePwdOld.setBackgroundResource(R.drawable.pwd_hide);
                } else {
                    mEtOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShownOldPwd = true;
                    mBtnHidePwdOld.setBackgroundResource(R.drawable.pwd_show);
                }
                break;
            case R.id.tv_forget_pwd:
                Intent resetIntent = new Intent(this, SignUpActivity.class);
                resetIntent.putExtra("sign_up", SignUpActivity.PAGE_ACTION_TYPE_RESET_PWD);
                // Request code 1 is the value onActivityResult matches to forward a successful
                // reset.
                startActivityForResult(resetIntent, 1);
                break;
        }
    }


    /**
     * 修改密码
     */
    private void updatePwd() {
        String oldPwd = mEtOldPwd.getText().toString().trim();
        String newPwd = mEtNewPwd.getText().toString().trim();
        String newPwdConfirm = mEtNewPwdConfirm.getText().toString().trim();
        // Both passwords must pass AppUtil.isValidPassword before the confirmation is compared. A
        // format failure in either field shows the same message.
        if (AppUtil.isValidPassword(oldPwd)&&AppUtil.isValidPassword(newPwd)) {
            if (!newPwd.equals(newPwdConfirm)) {
                ToastUtil.show("新密码两次输入不一致");
                return;
            }
            if (!AppUtil.isNetworkAvailable(this)) {
                ToastUtil.show(getString(R.string.network_is_unavailable));
            } else {
                CustomProgress.show(this);
                // The stored token identifies the user; the old and new passwords are sent
                // trimmed.
                new RetroFitUtil<String>(this, RetroFactory.getIstance().getService().resetPsw(UserInfoUtil.getUserToken(this), oldPwd, newPwd)).request(new ResponseListener<String>() {
                    @Override
                    public void onSuccess(String o) {
                        CustomProgress.dismiss();
                        ToastUtil.show("修改成功,请重新登录");
                        // Clearing the stored user forces a new login, as the toast says, and
                        // RESULT_OK lets the caller react to the logout.
                        UserInfoUtil.delUserInfo(context);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(int code) {
                        // Failure keeps all three fields, so the user can correct them and click
                        // again.
                        CustomProgress.dismiss();
                    }
                });
            }
        } else {
            ToastUtil.show("密码格式不正确");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the reset screen closes this one, and it passes RESULT_OK up so
        // the caller sees both paths alike.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the progress dialog from staying on screen if the activity is destroyed during a
        // request.
        CustomProgress.dismiss();
    }


}
