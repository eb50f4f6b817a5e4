/*
 * Confirms a password reset. It shows the phone number from the "number" extra in masked form and
 * deletes the stored user info. The user can leave only through the login button, which returns
 * RESULT_CODE_SUCCESS to the caller. The back key is swallowed and the back button is hidden, so
 * there is no other exit.
 */
package com.calnelor.fashionstore.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;

public class ResetPwdSuccessActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_EXTRA_KEY_NUMBER = "number";
    public static final int RESULT_CODE_SUCCESS = 12;
    private TextView mTvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_success);
        setPageTitle("重置成功");

        initView();

        String phoneNumber = getIntent().getStringExtra(INTENT_EXTRA_KEY_NUMBER);
        // Keeps the first three characters and everything from index 7 on: "13812345678" becomes
        // "138****5678". The extra must be non-null and at least 7 characters long, or substring
        // throws.
        String centerNumber = phoneNumber.substring(0,3) + "****" + phoneNumber.substring(7);
        mTvInfo.setText("密码重置成功，新密码已经通过短信发送至\n"
                + "您的手机" + centerNumber + "，请注意查收");

        // 清除用户信息
        UserInfoUtil.delUserInfo(this);
    }

    private void initView() {
        mTvInfo = (TextView)findViewById(R.id.tv_info);
        findViewById(R.id.back_button).setVisibility(View.GONE);
        findViewById(R.id.btn_to_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
            case R.id.btn_to_login:
                // RESULT_CODE_SUCCESS tells the caller the reset finished, so it can move on to
                // login.
                setResult(RESULT_CODE_SUCCESS);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the hardware back key, so the activity cannot close without
            // setting its result.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
