/*
 * Receives the WeChat SDK's result intent, both when the activity is created and when it is reused
 * through onNewIntent, and lets IWXAPI dispatch it to onReq or onResp. onResp turns the SDK error
 * code into the listener code, hands it to PayHelper and closes the screen. Requests are ignored.
 */
package com.calnelor.fashionstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnelor.fashionstore.util.PayHelper.PayHelper;

/**
 * 微信支付结果页: WeChat starts it with the payment result, which goes on to PayHelper.wxPayResult.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest intent rather than the one that
        // first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // WeChat answers 0 paid, -2 cancelled, anything else failed; listeners read 0 paid,
        // 1 failed, 2 cancelled.
        int result = resp.errCode == 0 ? 0 : (resp.errCode == -2 ? 2 : 1);
        // An errCode of -1, for example, is neither 0 nor -2, so it reaches PayHelper as 1.
        PayHelper.getInstance(this).wxPayResult(result);
        finish();
    }
}
