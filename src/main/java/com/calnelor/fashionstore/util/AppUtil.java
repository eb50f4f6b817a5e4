/*
 * Static helpers for network state, a persisted device id, package versions, input checks, screen
 * metrics, date formatting and URL building. Only the device id keeps state, stored through
 * SharedPreferencesUtils.
 */
package com.calnelor.fashionstore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AppUtil {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // getActiveNetworkInfo gives null when no network is active, which yields false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设备标识：第一次生成后保存，之后一直使用同一个
     */
    public static String getUUID(Context context) {
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(context);
        String uuid = sp.getValueByKeyString("UUID", "");
        // A missing key yields the default "", which triggers generating and storing a new id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.putKVP("UUID", uuid);
        }
        return uuid;
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersionCode(Context context) {
        try {
            // versionCode is returned as a string, or "" when the package lookup fails.
            return String.valueOf(getPackageInfo(context).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobile(String number) {
        // matches needs the whole string to fit, so "12345678901" passes but any prefix, space or
        // 12th digit fails.
        return number.matches("1\\d{10}");
    }

    /**
     * 按GBK编码计算长度，一个汉字算2
     */
    public static int getGBStrLength(String str) {
        // ASCII characters take 1 GBK byte and Chinese characters 2, so "a中" gives 3.
        return str.getBytes(Charset.forName("GBK")).length;
    }

    /**
     * 密码：至少6位英文或数字
     */
    public static boolean isValidPassword(String pwd) {
        // Only ASCII letters and digits are allowed: "abc123" passes, "abc_123" and "abc12" fail.
        return pwd.matches("[A-Za-z0-9]{6,}");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 3dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把接口返回的"yyyy-MM-dd HH:mm:ss"显示为日期"yyyy-MM-dd"
     */
    public static String formatTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
        } catch (ParseException e) {
            // Input that does not start with the full date-time pattern comes back unchanged.
            return time;
        }
    }

    /**
     * 在链接后追加参数，空链接原样返回
     */
    public static String appendUrl(String url, Map params) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        for (Object key : params.keySet()) {
            // The first parameter gets "?" unless the URL already has one; "a/b" with x=1 and y=2
            // gives "a/b?x=1&y=2". Values are appended through toString as they are, in the map's
            // key order.
            builder.append(builder.indexOf("?") < 0 ? "?" : "&").append(key).append("=").append(params.get(key));
        }
        return builder.toString();
    }
}
