/*
 * Runs one Retrofit call asynchronously and turns its outcome into ResponseListener callbacks. On
 * a 2xx reply it stores any non-empty meta access_token through UserInfoUtil and passes data, or
 * null, to onSuccess. On an error reply it toasts the JSON message, clears stored user info on
 * status_code 401, and then calls onFail(0). A cancelled call reports nothing.
 */
package com.calnelor.fashionstore.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetroFitUtil<T> {
    private Context mContext;
    private Call<T> call;

    /**
     * The call's body type must be a BaseEntity, because the callback reads getMeta and getData;
     * the raw types defer that check to runtime.
     */
    public RetroFitUtil(Context context, Call call) {
        this.call = call;
        this.mContext = context;
    }

    /**
     * 请求网络
     */
    public void request(ResponseListener responseListener) {
        call.enqueue((Callback<T>) new Callback<BaseEntity<T>>() {
            @Override
            public void onResponse(Call<BaseEntity<T>> call, Response<BaseEntity<T>> response) {
                if (response.isSuccessful()) {
                    BaseEntity.MetaBean metaBean = response.body().getMeta();
                    if (metaBean != null) {
                        String access_token = metaBean.getAccess_token() ;
                        if (!TextUtils.isEmpty(access_token)) {
                            UserInfoUtil.putUserToken(mContext, access_token);
                        }
                    }
                    // Missing data still counts as success, so listeners must accept
                    // onSuccess(null).
                    if (response.body().getData() != null) {
                        responseListener.onSuccess(response.body().getData());
                    } else {
                        responseListener.onSuccess(null);
                    }
                    Log.i("success<<<<<<<<<<<<<<", response.body().toString());
                } else {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response.errorBody().string());
                        String msg = jsonObject.getString("message");
                        int code = jsonObject.getIntValue("status_code");
                        // Reads status_code from the JSON body, not the HTTP status; if that key
                        // is absent, getIntValue yields 0.
                        if (code == 401) {
                            // 登录失效，清除本地用户信息
                            ToastUtil.show(msg);
                            UserInfoUtil.delUserInfo(mContext);
                        } else {
                            ToastUtil.show(msg);
                        }
                    } catch (Exception e) {
                        ToastUtil.show("网络异常,请稍后再试");
                        e.printStackTrace();
                    }
                    // Always code 0, so the argument cannot tell an HTTP error from a network
                    // failure.
                    responseListener.onFail(0);
                }
            }

            @Override
            public void onFailure(Call<BaseEntity<T>> call, Throwable t) {
                if (call.isCanceled()) {
                    // cancel() was asked for: nobody waits for this call any more
                    return;
                }
                responseListener.onFail(0);
                String message = t.getMessage();
                // A JSON array/object mismatch skips the toast, but onFail(0) has already run.
                if (message != null && (message.contains("Expected BEGIN_ARRAY but was BEGIN_OBJECT") || message.contains("Expected BEGIN_OBJECT but was BEGIN_ARRAY"))) {
                } else {
                    ToastUtil.show("网络异常,请稍后再试");
                }
            }
        });
    }

    /**
     * 销毁
     */
    public void cancel() {
        // Cancelling makes Retrofit call onFailure with isCanceled true, which returns without
        // notifying the listener.
        if (call != null) {
            call.cancel();
        }
    }

}
