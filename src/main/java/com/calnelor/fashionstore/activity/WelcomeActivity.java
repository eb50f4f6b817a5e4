package com.calnelor.fashionstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.calnelor.fashionstore.R;

public class WelcomeActivity extends BaseActivity {
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        if (getIntent() != null && getIntent().getBooleanExtra("frompush", false)) {
            Bundle bun = getIntent().getExtras();
            if (bun != null) {
                String pType = getIntent().getStringExtra("pType");
                String pData = getIntent().getStringExtra("pData");
                if (!TextUtils.isEmpty(pType)) {
                    Message message = handler.obtainMessage();
                    message.what = Integer.parseInt(pType);
                    message.obj = pData;
                    handler.sendMessageDelayed(message, 0);
                    return;
                }
            }
        } else if (getIntent().getData() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            toOutLinkDetail(getIntent().getData());
            return;
        } else {
            int count = ActivityManager.getActivityManagerInstance().getActivityCount();
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 || count > 1) {
                finish();
                return;
            }
        }

        handler.sendEmptyMessageDelayed(9, 500);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    Intent mIntent2 = new Intent();
                    mIntent2.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(mIntent2);
                    finish();
                    break;
                case 1:  //订单详情

                    Intent mainintent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent orderintnet = new Intent(WelcomeActivity.this, OrderInfoActivity.class);
                    orderintnet.putExtra("order", (String) msg.obj);
                    Intent[] intent1 = {mainintent, orderintnet};
                    startActivities(intent1);
                    finish();
                    break;
                case 2:
                    Intent maininten = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent orderintne = new Intent(WelcomeActivity.this, ProductAndArticleInfoActivity.class);
                    orderintne.putExtra("url", (String) msg.obj);
                    orderintne.putExtra("type", type);
                    Intent[] inten = {maininten, orderintne};
                    startActivities(inten);
                    finish();
                    break;
                case 3:   //products type = 4

                    Intent main = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent productintent = new Intent(WelcomeActivity.this, ProductAndArticleInfoActivity.class);
                    productintent.putExtra("url", (String) msg.obj);
                    productintent.putExtra("type", 4);
                    Intent[] intent3 = {main, productintent};
                    startActivities(intent3);
                    finish();
                    break;
                case 4: //视频详情
                    Intent videomain = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent videointent = new Intent(WelcomeActivity.this, ProductAndArticleInfoActivity.class);
                    videointent.putExtra("url", (String) msg.obj);
                    videointent.putExtra("type", 3);
                    Intent[] intent4 = {videomain, videointent};
                    startActivities(intent4);
                    finish();
                    break;

                case 5: //设计师详情

                    Intent demaintent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent deintent = new Intent(WelcomeActivity.this, DesignerInfoActivity.class);
                    deintent.putExtra("designer_id", (String) msg.obj);
                    Intent[] intent5 = {demaintent, deintent};
                    startActivities(intent5);
                    finish();
                    break;
                case 6: //视频list
                    Intent vediomain = new Intent(WelcomeActivity.this, MainActivity.class);
                    vediomain.putExtra("position", 1);
                    startActivity(vediomain);
                    finish();
                    break;
                case 7: //好货list
                    Intent prolistmaintent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent prolistintent = new Intent(WelcomeActivity.this, ProductListActivity.class);
                    prolistintent.putExtra("product_block_id", (String) msg.obj);
                    Intent[] intent6 = {prolistmaintent, prolistintent};
                    startActivities(intent6);
                    finish();
                    break;
                case 8: //设计师list
                    Intent deslistmaintent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent deslistintent = new Intent(WelcomeActivity.this, DesignerListActivity.class);
                    Intent[] intent7 = {deslistmaintent, deslistintent};
                    startActivities(intent7);
                    finish();
                    break;
            }
        }
    };

    private void toOutLinkDetail(Uri uri) {
        if (uri != null) {
            String stattype = uri.getQueryParameter("stattype");
            String url = uri.getQueryParameter("url");
            Message message = handler.obtainMessage();
            if (!TextUtils.isEmpty(stattype)) {

                int temp;
                try {
                    temp = Integer.parseInt(stattype);
                } catch (NumberFormatException e) {
                    temp = 1; // not a number: the default page, as with no type
                }
                if (temp == 2) {
                    type = 3;
                } else if (temp == 3) {
                    type = 4;
                } else if (temp == 4) {
                    type = 2;
                } else {
                    type = temp;
                }

            }
            message.what = 2;
            message.obj = url;
            handler.sendMessageDelayed(message, 0);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isback = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                isback = super.onKeyDown(keyCode, event);
        }
        return isback;
    }

}
