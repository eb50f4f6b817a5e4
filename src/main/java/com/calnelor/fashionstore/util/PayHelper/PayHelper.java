/*
 * Starts Alipay and WeChat payments on background threads and reports the outcome to the paying
 * activity as 0 success, 1 failure or 2 cancel. Each pay method first calls setListener, which
 * keeps the activity in a WeakReference if it implements OrderPayListener, and otherwise shows a
 * toast and stops. For Alipay, a worker thread runs PayTask.payV2 and posts the result map to
 * payHandle, which converts the status and calls the listener. For WeChat, a worker thread builds
 * and sends a PayReq, and the outcome comes back separately through wxPayResult. Only the most
 * recently set activity receives results.
 */
package com.calnelor.fashionstore.util.PayHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnelor.fashionstore.entity.PayResult;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PayHelper {

    private static PayHelper singleton = null;
    /**
     * Guards creation of the singleton so that concurrent first calls build only one PayHelper.
     */
    private static Object lock = new Object();
    /**
     * Starts empty, so get() returns null until a payment sets a listener; being weak, it does not
     * keep a finished activity alive.
     */
    private WeakReference<OrderPayListener> listener = new WeakReference<>(null);

    /**
     * The first call must run on a thread with a Looper, normally the main thread, because
     * creating the instance also creates payHandle with the no-argument Handler constructor.
     */
    public static PayHelper getInstance(Context context) {
        synchronized (lock) {
            if (singleton == null) {
                singleton = new PayHelper(context);
            }
        }
        return singleton;
    }

    private PayHelper(Context context) {}

    /**
     * 判断支付对象是否符合要求
     */
    @SuppressLint("WrongConstant")
    private boolean setListener(Activity activity)
    {
        // isInstance is false for null, so a null activity also gets the toast and a false result.
        if (OrderPayListener.class.isInstance(activity))
        {
            // Replaces any earlier listener, so a result from an older payment reaches the newest
            // activity.
            listener = new WeakReference<>((OrderPayListener) activity);
            return true;
        }else
        {
            ToastUtil.show("支付失败");
            return false;
        }
    }
    /**
     * 支付宝支付业务
     */
    @SuppressLint("WrongConstant")
    public void aliPayOrder(final String orderInfo, final Activity activity) {
        if (setListener(activity)){
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {

                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks until the payment ends, which is why it runs on its own thread
                    // rather than the caller's.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Moves the result from the worker thread to payHandle's looper thread, where
                    // the listener is called.
                    payHandle.sendMessage(msg);
                }
            };
            // 必须异步调用

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * 微信支付业务
     */
    public void wxPayOrder(final WxOrderOptions orderInfo, final Activity activity) {
        if (setListener(activity)){
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {

                    IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                    // The app id is registered with WeChat before the request is sent.
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    //生成请求

                    PayReq request = new PayReq();
                    request.appId= "YOUR_WECHAT_APP_ID";
                    request.partnerId = orderInfo.getPartnerid();
                    request.prepayId= orderInfo.getPrepayid();
                    request.packageValue = orderInfo.getPackageX();
                    request.nonceStr=  orderInfo.getNoncestr();
                    request.timeStamp= String.valueOf(orderInfo.getTimestamp());
                    request.sign= orderInfo.getSign();
                    // sendReq only hands the request to WeChat; the result is delivered later
                    // through wxPayResult.
                    api.sendReq(request);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }
    /**
     * Forwards the code unchanged, so callers must already use the 0, 1 and 2 values that
     * OrderPayListener expects.
     */
    public void wxPayResult(int result)
    {
        // A result that arrives before any listener is set, or after its activity is gone, is dropped.
        OrderPayListener listener = this.listener.get();
        if(listener != null) {
            listener.payEvent(result);
        }
    }
    //处理支付宝返回数据
    @SuppressLint("HandlerLeak")
    private Handler payHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the map that aliPayOrder put there from payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    OrderPayListener listener = PayHelper.this.listener.get();
                    // 判断resultStatus 为9000则代表支付成功
                    if(listener != null) {
                        // A status of "9000" gives 0 and "6001" gives 2; any other value gives 1,
                        // including null, since TextUtils.equals accepts null.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            listener.payEvent(0);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 取消
                            listener.payEvent(2);
                        } else {
                            // 其他值判断为支付失败
                            listener.payEvent(1);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    public interface OrderPayListener {
        /**
         * 支付事件
         * @param payEvent 0=成功,1=失败,2=取消支付
         */
        void payEvent(int payEvent);
    }
    /**
     * Tags the messages posted by aliPayOrder; payHandle ignores messages with any other what
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;
}
