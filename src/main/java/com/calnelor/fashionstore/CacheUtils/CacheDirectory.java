/*
 * Maps cache keys to files under a "request" folder inside the app's cache directory; initCache
 * must run first, because it sets that shared static folder.
 */
package com.calnelor.fashionstore.CacheUtils;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录
 */
public class CacheDirectory {
	private static File requestCacheDirectory;

	public static void initCache(Context context) {
		requestCacheDirectory = new File(getCacheDirectory(context), "request");
	}

	/**
	 * 接口数据的缓存文件，接口名中的"/"成为子目录
	 */
	public static File getRequestCacheDirectory(String key) {
		// A "/" in the key makes subfolders, e.g. key "user/info" gives <cache>/request/user/info.
		return new File(requestCacheDirectory, key);
	}

	public static File getCacheDirectory(Context context) {
		return context.getCacheDir();
	}
}
