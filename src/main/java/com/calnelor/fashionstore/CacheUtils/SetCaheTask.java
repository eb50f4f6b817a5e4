/*
 * Stores a response for one interface id as a JSON string in that interface's cache file, where
 * GetBeanCacheTask and GetListCacheTask later read it.
 */
package com.calnelor.fashionstore.CacheUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;

public class SetCaheTask extends CacheAsyncTask<String, Void, String> {
	/**
	 * 序列化对象
	 */
	private Object mResponse;
	private File mCachedFilePath;

	/**
	 * 序列化缓存数据
	 * 
	 * @param response
	 *            缓存数据
	 * @param interfaceid
	 *            接口名字
	 */
	public SetCaheTask(Object response, String interfaceid) {
		mResponse = response;
		mCachedFilePath = CacheDirectory.getRequestCacheDirectory(interfaceid);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// The write is delayed by one second. If the thread is interrupted, the trace is
			// printed and the write still happens.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Converting to a JSON string first means the file holds a String, whatever type mResponse
		// was.
		IOUtils.serialization(JSON.toJSONString(mResponse), mCachedFilePath);
		return null;
	}
}
