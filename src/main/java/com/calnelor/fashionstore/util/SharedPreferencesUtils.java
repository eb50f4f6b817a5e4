/*
 * Keeps one key-value store for the whole app, backed by a single private SharedPreferences file.
 * The first getInstance call builds the object and every later call returns that same object, so
 * the context passed later is ignored. Each put opens its own editor and commits it at once. The
 * readers return the caller's default when the key is absent.
 */
package com.calnelor.fashionstore.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用的键值存储，全应用共用一个实例
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "fashionstore";
    private static SharedPreferencesUtils instance;
    private SharedPreferences sp;

    private SharedPreferencesUtils(Context context) {
        // Taking the application context keeps the long-lived singleton from holding on to
        // whichever Activity created it.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtils(context);
        }
        return instance;
    }

    public boolean putKVP(String key, String value) {
        // commit() writes before returning and yields false if the write failed. Two puts in a row
        // are two separate writes.
        return sp.edit().putString(key, value).commit();
    }

    public boolean putKVP(String key, boolean value) {
        return sp.edit().putBoolean(key, value).commit();
    }

    public boolean putKVP(String key, Set<String> value) {
        return sp.edit().putStringSet(key, value).commit();
    }

    public String getValueByKeyString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getValueByKeyBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * 读取字符串集合，实例须已由getInstance创建
     */
    public static Set<String> getSet(String key) {
        // A missing key gives a new empty HashSet rather than null.
        return instance.sp.getStringSet(key, new HashSet<String>());
    }

    public void clear() {
        sp.edit().clear().commit();
    }
}
