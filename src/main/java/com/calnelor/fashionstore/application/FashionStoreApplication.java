/*
 * Sets up app-wide services once per process. A static block installs the default pull-to-refresh
 * header and footer before any layout is built. onCreate then seeds the network factory with a
 * device id, initialises the cache and toast helpers, configures social sharing and analytics, and
 * registers the push agent with its handlers. The click handler turns a push message's
 * "pType"/"pData" extras into an activity intent, and goes through WelcomeActivity when no
 * activity is open. The register callback reads login state from UserInfoUtil and binds the user's
 * id as a push alias.
 */
package com.calnelor.fashionstore.application;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.calnelor.fashionstore.CacheUtils.CacheDirectory;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ActivityManager;
import com.calnelor.fashionstore.activity.DesignerInfoActivity;
import com.calnelor.fashionstore.activity.DesignerListActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.OrderInfoActivity;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.activity.WelcomeActivity;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.MaterialHeader.MaterialHeader;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class FashionStoreApplication extends MultiDexApplication {

    /**
     * Static, so other classes can read it without the application instance; onCreate sets it to
     * false before passing it to the analytics log switch.
     */
    public static boolean isDeBug = false;
    /**
     * Holds the application itself once onCreate runs; the push register callback reads it to
     * check login state.
     */
    public Context context;
    /**
     * Assigned as the last step of onCreate; the push click handler asks it how many activities
     * are alive to choose between direct routing and the welcome flow.
     */
    private ActivityManager activityManager;

    static {        //设置全局的Header构建器
        // The static block runs when the class loads, before onCreate, so every SmartRefreshLayout
        // in the app gets these creators unless it sets its own; each call returns a fresh
        // instance for the layout asking.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new MaterialHeader(context);
            }
        });

        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        isDeBug = false;
        // The device UUID is handed to the Retrofit factory before any other initialisation step.
        RetroFactory.getIstance().setUUID(AppUtil.getUUID(this));
        CacheDirectory.initCache(this);
        ToastUtil.init(this);
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "https://api.weibo.com/oauth2/default.html");
        UMShareAPI.get(this);
        // The push secret is passed as null here, and analytics logging follows isDeBug, which is
        // false at this point.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(isDeBug);

        // Tells the push SDK to resolve notification resources in the package that holds this
        // app's R class.
        PushAgent.getInstance(this).setResourcePackageName(R.class.getPackage().getName());
        // The vendor push channels are registered before PushAgent.register is called further
        // down.
        HuaWeiRegister.register(this);
        MiPushRegistar.register(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        // Of the handler's overrides, launchApp, openUrl and openActivity only delegate to the
        // base behaviour; dealWithCustomAction does the app's own routing.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Intent mIntent = new Intent();
                // NEW_TASK is needed because the context handed to the push handler need not be an
                // activity, and starting an activity from a non-activity context requires it.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Messages without "pType" just open MainActivity; with it, Integer.parseInt
                // requires a numeric pType and throws NumberFormatException otherwise.
                if (msg.extra.containsKey("pType")) {
                    String data = msg.extra.get("pData");
                    int type = Integer.parseInt(msg.extra.get("pType"));
                    // With a live activity the target screen opens directly; with none,
                    // WelcomeActivity is started and receives "frompush" plus the raw pType and
                    // pData strings.
                    if (activityManager.getActivityCount() > 0) {
                        // pType 1 opens an order, 2, 3 and 4 open ProductAndArticleInfoActivity
                        // with "type" 1, 4 and 3 respectively, 5 a designer, 6 MainActivity at
                        // position 1, 7 a product list, 8 the designer list, and any other value
                        // MainActivity; for example pType "3" with pData "u" gives url "u" and
                        // type 4.
                        switch (type) {
                            case 1:
                                mIntent.setClass(context, OrderInfoActivity.class);
                                mIntent.putExtra("order", data);
                                break;
                            case 2:
                                mIntent.setClass(context, ProductAndArticleInfoActivity.class);
                                mIntent.putExtra("url", data);
                                mIntent.putExtra("type", 1);
                                break;
                            case 3:
                                mIntent.setClass(context, ProductAndArticleInfoActivity.class);
                                mIntent.putExtra("url", data);
                                mIntent.putExtra("type", 4);
                                break;
                            case 4:
                                mIntent.setClass(context, ProductAndArticleInfoActivity.class);
                                mIntent.putExtra("url", data);
                                mIntent.putExtra("type", 3);
                                break;
                            case 5:
                                mIntent.setClass(context, DesignerInfoActivity.class);
                                mIntent.putExtra("designer_id", data);
                                break;
                            case 6:
                                mIntent.setClass(context, MainActivity.class);
                                mIntent.putExtra("position", 1);
                                break;
                            case 7:
                                mIntent.setClass(context, ProductListActivity.class);
                                mIntent.putExtra("product_block_id", data);
                                break;
                            case 8:
                                mIntent.setClass(context, DesignerListActivity.class);
                                break;
                            default:
                                mIntent.setClass(context, MainActivity.class);
                        }
                    } else {
                        mIntent.putExtra("frompush", true);
                        mIntent.putExtra("pType", msg.extra.get("pType"));
                        mIntent.putExtra("pData", data);
                        mIntent.setClass(context, WelcomeActivity.class);
                    }
                } else {
                    mIntent.setClass(context, MainActivity.class);
                }
                context.startActivity(mIntent);
            }
        };
        //使用自定义的NotificationHandler处理消息通知
        PushAgent.getInstance(this).setNotificationClickHandler(notificationClickHandler);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Only builder_id 0 gets a locally built notification with the version-dependent
                // small icon; every other id falls back to the SDK's default.
                switch (msg.builder_id) {
                    case 0:
                        Notification.Builder builder = new Notification.Builder(context);
                        builder.setContentTitle(msg.title)
                                .setContentText(msg.text)
                                .setSmallIcon(getsmallIconid())
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);
                        // getNotification() is the older Notification.Builder call that returns
                        // the built notification.
                        return builder.getNotification();
                    default:
                        //其他builder_id使用默认通知
                        return super.getNotification(context, msg);
                }
            }


        };
        PushAgent.getInstance(this).setMessageHandler(messageHandler);

        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // The alias is bound only for a logged-in user, and the result reported to the
                // callback is ignored.
                if (UserInfoUtil.isLogin(context)){

                // isLogin has just loaded the cached user through getUserInfo, so getUid returns
                // the stored id here rather than the "" fallback.
                PushAgent.getInstance(FashionStoreApplication.this).addAlias(UserInfoUtil.getUid(), "YokaUID", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {

                    }
                });
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {


            }
        });
        // Assigned last, after the push handlers that read this field have been registered.
        activityManager = activityManager.getActivityManagerInstance();
    }

    private int getsmallIconid() {
        // KITKAT_WATCH is API 20; devices at 20 or above get ic_notify_icon, older ones
        // ic_launcher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notify_icon : R.drawable.ic_launcher;
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }
}
