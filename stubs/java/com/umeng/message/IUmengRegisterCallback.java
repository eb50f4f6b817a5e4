// Stand-in for Umeng Push (com.umeng.message): the push service can't be reached from here.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
