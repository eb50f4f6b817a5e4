/*
 * Splash screen that decides where a launch goes. A push intent marked "frompush" with a pType
 * sends that number as the handler code with pData as the payload; a VIEW intent with data goes
 * through toOutLinkDetail, which always posts code 2 with the link's url; a plain launch finishes
 * at once if the activity was brought to front or more activities exist, otherwise posts code 9
 * after 500 ms. All navigation happens in the handler, which opens MainActivity (usually with a
 * detail screen stacked on it) and then finishes this activity.
 */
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
    /**
     * Page type for handler code 2; toOutLinkDetail is the only place it changes, so code 2 from a
     * push uses 1.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are applied before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        if (getIntent() != null && getIntent().getBooleanExtra("frompush", false)) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String pType = getIntent().getStringExtra("pType");
                String pData = getIntent().getStringExtra("pData");
                // With no extras or an empty pType, the push branch falls through to the plain 500
                // ms route to MainActivity.
                if (!TextUtils.isEmpty(pType)) {
                    Message message = handler.obtainMessage();
                    message.what = Integer.parseInt(pType);
                    message.obj = pData;
                    // A zero delay still goes through the message queue, so navigation runs after
                    // onCreate has returned.
                    handler.sendMessageDelayed(message, 0);
                    return;
                }
            }
        } else if (getIntent().getData() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            toOutLinkDetail(getIntent().getData());
            return;
        } else {
            int count = ActivityManager.getActivityManagerInstance().getActivityCount();
            // Brought to front or with other activities already open, the splash just closes
            // instead of opening MainActivity again.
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
        // onCreate does not run again for a new intent, so the routing above is not repeated; this
        // only makes getIntent return the newest intent.
        setIntent(intent);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    Intent homeIntent = new Intent();
                    homeIntent.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(homeIntent);
                    finish();
                    break;
                case 1:  //订单详情

                    Intent mainintent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent orderIntent = new Intent(WelcomeActivity.this, OrderInfoActivity.class);
                    orderIntent.putExtra("order", (String) msg.obj);
                    // MainActivity comes first and the detail screen on top, so backing out of the
                    // detail lands on MainActivity rather than leaving the app.
                    Intent[] orderIntents = {mainintent, orderIntent};
                    startActivities(orderIntents);
                    finish();
                    break;
                case 2:
                    Intent pageMainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent pageIntent = new Intent(WelcomeActivity.this, ProductAndArticleInfoActivity.class);
                    pageIntent.putExtra("url", (String) msg.obj);
                    pageIntent.putExtra("type", type);
                    Intent[] pageIntents = {pageMainIntent, pageIntent};
                    startActivities(pageIntents);
                    finish();
                    break;
                case 3:   //products type = 4

                    Intent main = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent productintent = new Intent(WelcomeActivity.this, ProductAndArticleInfoActivity.class);
                    productintent.putExtra("url", (String) msg.obj);
                    productintent.putExtra("type", 4);
                    Intent[] productIntents = {main, productintent};
                    startActivities(productIntents);
                    finish();
                    break;
                case 4: //视频详情
                    Intent videomain = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent videointent = new Intent(WelcomeActivity.this, ProductAndArticleInfoActivity.class);
                    videointent.putExtra("url", (String) msg.obj);
                    videointent.putExtra("type", 3);
                    Intent[] videoIntents = {videomain, videointent};
                    startActivities(videoIntents);
                    finish();
                    break;

                case 5: //设计师详情

                    Intent demaintent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent deintent = new Intent(WelcomeActivity.this, DesignerInfoActivity.class);
                    deintent.putExtra("designer_id", (String) msg.obj);
                    Intent[] designerIntents = {demaintent, deintent};
                    startActivities(designerIntents);
                    finish();
                    break;
                case 6: //视频list
                    Intent videoListIntent = new Intent(WelcomeActivity.this, MainActivity.class);
                    // Only MainActivity is opened, with the position extra set to 1.
                    videoListIntent.putExtra("position", 1);
                    startActivity(videoListIntent);
                    finish();
                    break;
                case 7: //好货list
                    Intent prolistmaintent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent prolistintent = new Intent(WelcomeActivity.this, ProductListActivity.class);
                    prolistintent.putExtra("product_block_id", (String) msg.obj);
                    Intent[] productListIntents = {prolistmaintent, prolistintent};
                    startActivities(productListIntents);
                    finish();
                    break;
                case 8: //设计师list
                    Intent deslistmaintent = new Intent(WelcomeActivity.this, MainActivity.class);
                    Intent deslistintent = new Intent(WelcomeActivity.this, DesignerListActivity.class);
                    // No payload is used for this code; msg.obj is ignored.
                    Intent[] designerListIntents = {deslistmaintent, deslistintent};
                    startActivities(designerListIntents);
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
            // Without stattype, type keeps its current value.
            if (!TextUtils.isEmpty(stattype)) {

                int statType;
                try {
                    statType = Integer.parseInt(stattype);
                } catch (NumberFormatException e) {
                    statType = 1; // not a number: the default page, as with no type
                }
                // Remaps the link type: stattype 2 gives 3, 3 gives 4, 4 gives 2, and any other
                // value passes through, e.g. 7 stays 7.
                if (statType == 2) {
                    type = 3;
                } else if (statType == 3) {
                    type = 4;
                } else if (statType == 4) {
                    type = 2;
                } else {
                    type = statType;
                }

            }
            message.what = 2;
            // Null when the link has no url parameter.
            message.obj = url;
            handler.sendMessageDelayed(message, 0);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed without calling super, so it does nothing on the splash; other keys get
        // default handling.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
