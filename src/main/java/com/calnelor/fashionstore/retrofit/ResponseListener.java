/*
 * Generic result callback: onSuccess receives parsed data of type T, onFail an int code.
 */
package com.calnelor.fashionstore.retrofit;

public interface ResponseListener<T> {

    /**
     * 成功返回的数据解析
     */
    void onSuccess(T data);

    /**
     * 失败直接返回
     */
    void onFail(int code);

}
