/*
 * Keeps the signed-in user and auth token in static fields, loading them lazily from the
 * SharedPreferences keys "userinfo" (fastjson JSON) and "usertoken". putUserInfo and putUserToken
 * update both memory and preferences and copy the token into the user object. delUserInfo clears
 * the cached values and the whole preference store. The name, avatar and uid getters read only the
 * in-memory user, so they return "" until getUserInfo, isLogin or putUserInfo has loaded one.
 */
package com.calnelor.fashionstore.application;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.util.SharedPreferencesUtils;

public class UserInfoUtil {
    private static UserInfo userInfo;
    private static String token;

    public static UserInfo getUserInfo(Context context) {
        // When nothing is stored the cache stays null, so every later call reads preferences
        // again.
        if (null == userInfo) {
            String jsonString = SharedPreferencesUtils.getInstance(context).getValueByKeyString("userinfo", "");
            if (!TextUtils.isEmpty(jsonString))
                userInfo = JSON.parseObject(jsonString, UserInfo.class);
        }
        return userInfo;
    }

    public static String getUserName() {
        if (null != userInfo)
            return userInfo.getNickname();
        else
            return "";
    }

    public static String getAvatar() {
        if (null != userInfo)
            return userInfo.getAvatar();
        else
            return "";
    }

    public static String getUid() {
        if (null != userInfo)
            return userInfo.getId();
        else
            return "";
    }

    public static boolean putUserInfo(Context context, UserInfo user) {
        userInfo = user;
        // Copying a known token into the user means the JSON saved below includes it.
        if (!TextUtils.isEmpty(token)) {
            userInfo.setToken(token);
        }
        return SharedPreferencesUtils.getInstance(context).putKVP("userinfo", JSON.toJSONString(userInfo));
    }

    public static String getUserToken(Context context) {
        // An empty cached token triggers a preference read on each call until a non-empty value is
        // stored.
        if (TextUtils.isEmpty(token)) {
            token = SharedPreferencesUtils.getInstance(context).getValueByKeyString("usertoken", "");
        }
        return token;
    }

    public static boolean putUserToken(Context context, String userToken) {
        token = userToken;
        if (null != userInfo)
            userInfo.setToken(token);
        return SharedPreferencesUtils.getInstance(context).putKVP("usertoken", token);
    }

    public static void delUserInfo(Context context) {
        userInfo = null;
        token = null;
        // clear() empties the whole store, so the saved phone number goes too.
        SharedPreferencesUtils.getInstance(context).clear();

    }

    public static boolean isLogin(Context context) {
        UserInfo user = getUserInfo(context);
        String token = getUserToken(context);
        // Being logged in needs both a stored user and a non-empty token.
        return null != user && !TextUtils.isEmpty(token);
    }

    /**
     * The phone number is kept only in preferences, with no in-memory copy.
     */
    public static void saveUserPhone(Context context, String userPhone) {
        SharedPreferencesUtils.getInstance(context).putKVP("userphone", userPhone);
    }

    public static String getUserPhone(Context context) {
        return SharedPreferencesUtils.getInstance(context).getValueByKeyString("userphone", "");
    }
}
