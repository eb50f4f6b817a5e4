/*
 * Password-entry screen built on the sign-up finish layout, with the nickname field hidden and the
 * button relabelled. A text watcher shows a clear button, and another button toggles the password
 * between masked and plain. The finish button branches on the account_type extra. A new account
 * sends the trimmed password with the stored user token to the social bind-phone service and
 * returns RESULT_CODE_SUCCESS when that succeeds. An old account goes through next(), which wraps
 * pwd and userid in JSON and passes it to DesUtil.encrypt.
 */
package com.calnelor.fashionstore.activity;

import android.content.Context;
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
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.DesUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent key for the account kind, which holds either OLD_ACCOUNT or NEW_ACCOUNT and is read
     * when the finish button is pressed.
     */
    public static final String INTENT_KEY_ACCOUNT_TYPE = "account_type";
    public static final int OLD_ACCOUNT = 10;
    public static final int NEW_ACCOUNT = 11;

    public static final int RESULT_CODE_SUCCESS = 1;

    private EditText mEtPwd;
    private Button mBtnClearPwd;
    private Button mBtnHidePwd;
    /**
     * True while the password is shown in plain text; it starts false, so the first toggle reveals
     * the password.
     */
    private boolean isShownPwd = false;
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_finish);
        context = this;
        initView();
    }

    private void initView() {
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.fl_nickname).setVisibility(View.GONE);
        setPageTitle("设置密码");
        Button btnFinish = (Button) findViewById(R.id.btn_next);
        btnFinish.setOnClickListener(this);
        btnFinish.setEnabled(true);
        btnFinish.setText("完成注册");

        mBtnClearPwd = (Button) findViewById(R.id.btn_clear_pwd);
        mBtnClearPwd.setOnClickListener(this);
        mBtnHidePwd = (Button) findViewById(R.id.btn_pwd_hide);
        mBtnHidePwd.setOnClickListener(this);
        mEtPwd = (EditText) findViewById(R.id.et_input_pwd);

        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so the clear button appears
                // after typing or pasting and hides after an edit that inserts nothing.
                if (count > 0) {
                    mBtnClearPwd.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearPwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_clear_pwd:
                mEtPwd.setText("");
                mBtnClearPwd.setVisibility(View.GONE);
                break;
            case R.id.btn_pwd_hide:
                // Switches the transformation method and the flag together so they stay in step,
                // and each icon offers the opposite action: pwd_show while masked, pwd_hide while
                // visible.
                if(isShownPwd){
                    // 设置密码为不可见
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShownPwd = false;
                    mBtnHidePwd.setBackgroundResource(R.drawable.pwd_show);
                } else{
                    // 设置密码为可见
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShownPwd = true;
                    mBtnHidePwd.setBackgroundResource(R.drawable.pwd_hide);
                }
                break;
            case R.id.btn_next:
                // A missing extra counts as NEW_ACCOUNT; any value other than the two constants
                // makes the button do nothing.
                final int type = getIntent().getIntExtra(INTENT_KEY_ACCOUNT_TYPE, NEW_ACCOUNT);
                switch (type) {
                    case OLD_ACCOUNT:
                        next();
                        break;
                    case NEW_ACCOUNT:
                        platformIsBindAndSetPwd();
                        break;
                }
                break;
            default:break;
        }
    }

    private void platformIsBindAndSetPwd() {

        String pwd = mEtPwd.getText().toString().trim();
        // Checks the trimmed text, so "  abc12 " becomes "abc12", which has 5 characters and is
        // rejected like an empty entry.
        if(TextUtils.isEmpty(pwd) || pwd.length() < 6){
            ToastUtil.show("密码格式不正确");
            return ;
        }

        // No request is sent while offline; the user only gets a toast.
        if(!AppUtil.isNetworkAvailable(this)){
            ToastUtil.show(R.string.network_is_unavailable);
            CustomProgress.dismiss();
            return ;
        }

        // The request sends the stored user token and the trimmed password, and expects a String
        // response.
        new RetroFitUtil<>(this, RetroFactory.getIstance().getService()
                .socialBindphonesetPw(UserInfoUtil.getUserToken(this), pwd))
                .request(new ResponseListener<String>() {
            @Override
            public void onSuccess(String o) {
                // The caller sees RESULT_CODE_SUCCESS only after the server accepted the password.
                setResult(RESULT_CODE_SUCCESS);
                finish();
            }

            @Override
            public void onFail(int code) {
                // On failure the screen stays open with the typed password, so the user can try
                // again.
                CustomProgress.dismiss();
            }
        });
    }

    private void next() {
        // The user id comes from the "uid" extra, not from stored user info.
        String uid = getIntent().getStringExtra("uid");
        String pwd = mEtPwd.getText().toString().trim();
        try {
            JSONObject obj = new JSONObject();
            obj.put("pwd", pwd);
            obj.put("userid", uid);
            DesUtil.encrypt(obj.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
