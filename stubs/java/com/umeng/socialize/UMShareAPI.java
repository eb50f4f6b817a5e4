// Stand-in for Umeng Share (com.umeng.socialize): no sign-in platform can be reached from here.
// Every platform counts as installed, and a sign-in answers, on the main looper, with a stand-in
// profile whose ids come from the platform's name: each platform is one account, the same each time.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        String id = "standin_" + platform.name().toLowerCase(Locale.ROOT);
        final Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("id", id);
        data.put("openid", id);
        data.put("unionid", id + "_union");
        data.put("accessToken", id + "_token");
        data.put("name", platform.name() + " user");
        data.put("screen_name", platform.name() + " user");
        data.put("gender", "男");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, ACTION_DELETE, null);
                }
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
