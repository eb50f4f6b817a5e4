/*
 * Turns a push-notification click into a launch of the welcome screen. onCreate first shrinks this
 * activity's window to one pixel at the top-left corner so it does not show. onMessage then reads
 * the notification body as JSON and copies pType and pData from its "extra" object into the
 * intent. It marks that intent with frompush, starts WelcomeActivity and finishes itself.
 */
package com.calnelor.fashionstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.message.UmengNotifyClickActivity;

public class PushActivity extends UmengNotifyClickActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Top-left gravity together with x and y of 0 pins the window at the corner, and the 1x1
        // size below keeps it as small as a window can be.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
        welcomeIntent.putExtra("frompush", true);
        JSONObject json = JSON.parseObject(body);
        if(json != null){
            JSONObject extraJson = (JSONObject) json.get("extra");
            // If the body has no "extra" object, WelcomeActivity still starts, carrying only the
            // frompush flag.
            if(extraJson != null){
                welcomeIntent.putExtra("pType", extraJson.getString("pType"));
                welcomeIntent.putExtra("pData", extraJson.getString("pData"));
            }
        }
        startActivity(welcomeIntent);
        finish();
    }
}
