/*
 * Reads the cached entry for one interface id and turns it into a single object of the given
 * class. The constructor resolves the cache file through CacheDirectory, doInBackground reads and
 * parses it, and onPostExecute hands the result to the listener.
 */
package com.calnelor.fashionstore.CacheUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;

/**
 * 反序列化实体Bean类
 */
public class GetBeanCacheTask<T> extends CacheAsyncTask<String, Void, T> {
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
	private BeanCacheListener<T> mBeanCacheListener;
	/**
	 * 缓存的监听接口
	 */
	public static interface BeanCacheListener<T> {
		public void Result(T response);
	}

	/**
	 * 反序列化缓存数据
	 * 
	 * @param interfaceid
	 *            接口名字
	 * @param reflectClass
	 *            反射的类名
	 */
	public GetBeanCacheTask(String interfaceid, Class<T> reflectClass, BeanCacheListener<T> beanCacheListener) {
		mReflectClass = reflectClass;
		mCachedFilePath = CacheDirectory.getRequestCacheDirectory(interfaceid);
		mBeanCacheListener = beanCacheListener;
	}

	@Override
	protected T doInBackground(String... params) {
		// The field is passed only to get past the null check in deserialization, since it starts
		// non-null. The stored object is cast to String, which matches what SetCaheTask writes.
		mResponse = (String) IOUtils.deserialization(mResponse, mCachedFilePath);
		return JSON.parseObject(mResponse, mReflectClass);
	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		// The listener is called with whatever doInBackground produced, so it must not be null.
		mBeanCacheListener.Result(result);
	}

}
