/*
 * Verifies a phone number change with an SMS code. The number arrives as the "phone" intent extra,
 * is shown masked, and can be sent a code through getMessageCode. After a code is sent, a
 * countdown runs on a Handler that reposts itself once per second and is cancelled in onDestroy.
 * Submitting calls resetPhone with the stored user token, the number and the typed code; on
 * success the cached UserInfo takes the number and the activity finishes with RESULT_OK. Both
 * network calls first check connectivity and show CustomProgress, dismissing it on success or
 * failure.
 */
package com.calnelor.fashionstore.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

public class UpdatePhoneFinishActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtCode;
    private Context context;
    private Button mBtnNext;
    private Button mBtnGetCode;
    private static final int MSG_WHAT_GET_CODE_TIMER = 101;
    /**
     * Seconds left before another code may be requested; counts down from 60 and is reset to 60
     * when it reaches 0.
     */
    private int mTimer = 60;
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_update_phone);
        setPageTitle("修改手机号");
        number = getIntent().getStringExtra("phone");
        initView();
    }



    private void initView(){
        findViewById(R.id.back_button).setOnClickListener(this);

        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        // Keeps the first three characters and everything from the eighth on, so "12345678901"
        // shows as "123****8901"; the extra must be non-null and at least 7 characters long, or
        // this line throws.
        String phoneShown = number.substring(0,3) + "****" + number.substring(7);
        tvPhone.setText(phoneShown);

        mEtCode = (EditText) findViewById(R.id.et_input_code);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(this);
        mBtnGetCode.setClickable(true);

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only with 4 to 6 characters, the upper bound coming from the
                // LengthFilter set below; finishUpdate still rejects a code that is empty after
                // trimming, such as four spaces.
                if (s.length() >= 4){
                    mBtnNext.setEnabled(true);
                }else {
                    mBtnNext.setEnabled(false);
                }
            }
        });
        mEtCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_get_code:
                getCode(number);
                break;
            case R.id.btn_next:
                finishUpdate();
                break;
            default:
                break;
        }
    }


    /**
     * Each timer message shows the remaining seconds and posts the next one a second later, so
     * starting from 60 the label runs from 60s down to 1s and the 61st message restores the
     * button's look, text and clickability.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_GET_CODE_TIMER: {
                    if (mTimer > 0) {
                        mBtnGetCode.setText("再次发送" + mTimer + "s");
                        mTimer--;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_GET_CODE_TIMER, 1000);
                    } else {
                        mTimer = 60;
                        mBtnGetCode.setBackgroundResource(R.drawable.get_code_btn_bg);
                        mBtnGetCode.setTextColor(Color.parseColor("#ffffff"));
                        mBtnGetCode.setClickable(true);
                        mBtnGetCode.setText("获取验证码");
                    }
                    break;
                }
            }
        }
    };

    private void getCode(String phoneNumber) {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        }
        CustomProgress.show(this);
        new RetroFitUtil<String>(this, RetroFactory.getIstance().getService().getMessageCode(phoneNumber)).request(new ResponseListener<String>() {
            @Override
            public void onSuccess(String result) {
                CustomProgress.dismiss();
                ToastUtil.show("发送成功");
                // Locks the button until the countdown chain ends; onFail leaves it untouched, so
                // the user can retry at once.
                mBtnGetCode.setBackgroundResource(R.drawable.get_code_btn_waiting_bg);
                mBtnGetCode.setTextColor(Color.WHITE);
                mBtnGetCode.setClickable(false);
                mHandler.sendEmptyMessage(MSG_WHAT_GET_CODE_TIMER);
            }

            @Override
            public void onFail(int code) {
                CustomProgress.dismiss();
            }
        });
    }


    private void finishUpdate() {
        final String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return;
        }
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.show(getString(R.string.network_is_unavailable));
            return;
        }
        CustomProgress.show(this);
        // The server's verdict on the code arrives only through onSuccess or onFail; on failure
        // the progress is dismissed and the screen stays open with nothing changed locally.
        new RetroFitUtil<String>(this, RetroFactory.getIstance().getService().resetPhone(UserInfoUtil.getUserToken(this), number, code)).request(new ResponseListener<String>() {
            @Override
            public void onSuccess(String result) {
                CustomProgress.dismiss();
                // Updates the locally cached profile, so later readers of UserInfoUtil see this
                // number without refetching it.
                UserInfo userInfo = UserInfoUtil.getUserInfo(context);
                userInfo.setPhone(number);
                UserInfoUtil.putUserInfo(context, userInfo);
                // RESULT_OK is set only here, so the calling activity can tell a completed change
                // from a back press.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int code) {
                CustomProgress.dismiss();
            }
        });
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomProgress.dismiss();
        // Drops any pending countdown tick, so the handler does not touch the button after the
        // activity is gone; the progress dialog is dismissed in case a request is still running.
        mHandler.removeMessages(MSG_WHAT_GET_CODE_TIMER);
    }
}
