package com.calnelor.fashionstore.CacheUtils;

import android.os.AsyncTask;

/**
 * 缓存读写任务的基类
 */
public abstract class CacheAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
