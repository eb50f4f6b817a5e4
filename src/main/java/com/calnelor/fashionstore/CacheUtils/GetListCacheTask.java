/*
 * Reads the cached entry for one interface id and turns it into a list of the given class. The
 * constructor resolves the cache file through CacheDirectory, doInBackground reads the stored JSON
 * string and parses it as an array, and onPostExecute passes the list to the listener.
 */
package com.calnelor.fashionstore.CacheUtils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.List;

/**
 * 反序列化列表
 */
public class GetListCacheTask<T> extends CacheAsyncTask<String, Void, List<T>> {

	/**
	 * 从缓存中取出的 json 数据
	 */
	private String mResponse = "";

	/**
	 * 所要反射的类名
	 */
	private Class<T> mReflectClass;

	/**
	 * 缓存文件的存放目录
	 */
	private File mCachedFilePath;

	/**
	 * 缓存监听接口
	 */
	private ListCacheListener<T> mListCacheListener;

	/**
	 * 缓存的监听接口
	 */
	public static interface ListCacheListener<T> {
		public void Result(List<T> response);
	}

	/**
	 * 反序列化缓存数据
	 * 
	 * @param interfaceid
	 *            接口名字
	 * @param mClass
	 *            反射的类名
	 */
	public GetListCacheTask(String interfaceid, Class<T> mClass, ListCacheListener<T> listCacheListener) {
		mReflectClass = mClass;
		mCachedFilePath = CacheDirectory.getRequestCacheDirectory(interfaceid);
		mListCacheListener = listCacheListener;
	}

	@Override
	protected List<T> doInBackground(String... params) {
		// The field starts non-null, so deserialization does not reject it and goes on to read the
		// file.
		mResponse = (String) IOUtils.deserialization(mResponse, mCachedFilePath);
		 List<T> mList = null;
		 // A missing or unreadable file, or empty content, leaves mList null rather than an empty
		 // list. Listeners must therefore check for null.
		 if (!TextUtils.isEmpty(mResponse)) {
			 
			 mList =  JSON.parseArray(mResponse, mReflectClass);
		 }
		 return mList;
	}

	@Override
	protected void onPostExecute(List<T> result) {
		super.onPostExecute(result);
		// The listener must be set, because it is called on every run, including ones that return
		// null.
		mListCacheListener.Result(result);
	}

}
