// Stand-in for Umeng Push (com.umeng.message): the push service can't be reached from here.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {

        void onMessage(boolean isSuccess, String message);
    }
}
