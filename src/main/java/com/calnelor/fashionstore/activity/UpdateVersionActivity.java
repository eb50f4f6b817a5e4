/*
 * Shows an update dialog built from the UpdateEntity in the launching intent and drives the
 * download service from it. onCreate registers a local broadcast receiver for
 * "android.intent.action.updateversion", then initUI binds views and click handlers, and initData
 * reads the entity, mode and "type" extras to pick between a description view and a progress view
 * and to label the buttons. Starting the download hands the entity, file name and URL to
 * UpdateApkService; the service's broadcasts carry "interrupt", "max" and "progress", which update
 * the bar and, once progress equals max, launch the installer for the apk under external storage.
 * The flag field (normal or forced) decides whether cancelling closes only this dialog or pops
 * every activity, and whether back is blocked.
 */
package com.calnelor.fashionstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.FashionStoreApplication;
import com.calnelor.fashionstore.application.UpdateApkService;
import com.calnelor.fashionstore.entity.UpdateEntity;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;

import java.io.File;

/**
 * UpdateVersionActivity
 * 版本更新界面
 */
public class UpdateVersionActivity extends Activity {

    private Context mContext; //上下文
    private String appVer; //版本号
    private String appPsize; //包大小
    private String appDes; //软件描述
    UpdateEntity updateEntity; //版本实体类

    Button buttonLeft, buttonRight; //更新左右键
    Button buttonMiddle; //中间按钮

    //标题
    TextView titleTextView;

    //更新进度条控制布局
    RelativeLayout updateProgressLayout;

    //更新进度文字
    TextView update_progress_text;

    //更新进度条
    ProgressBar updateProgressBar;

    //更新描述控制布局
    LinearLayout updateAppDescrLayout;
    TextView appDesTextView; //描述
    TextView versionTextView; //版本
    TextView pSizeTextView; //包大小
    /**
     * The file name is this prefix plus the version, e.g. version "2.1" gives "jzt_2.1"; the
     * receiver appends ".apk" when building the install path.
     */
    String apkNamePrefix = "jzt_"; //生成apk文件头

    /**
     * Read once when the activity is constructed; the install path is this directory, a separator
     * and the file name.
     */
    private String path = Environment.getExternalStorageDirectory().toString(); //文件路径
    private String downloadUrl; //下载链接
    int updateStyle; //更新方式，1为后台更新，2为手动更新
    
    /**
     * 广播，处理service发送的信息
     */
    UpdateVersionReceiver receiver;

    public static final String TAG = UpdateVersionActivity.class.getSimpleName();

    public static final int FLAG_NORMAL = 0; //普通升级
    public static final int FLAG_FORCE = 1; //强制升级

    public static final int STYLE_BACKGROUND = 1; //后台升级
    public static final int STYLE_MANUAL = 2; //手动升级
    /**
     * Only compared for equality with the "type" intent extra; a launcher passing this value marks
     * an automatic background download.
     */
    public static final int TYPE_DOWNLOAD = 1024 * 4; //下载中

    int type; //下载状态
    int flag; //强制升级
    /**
     * Last percentage shown in the progress text, from 0 to 100.
     */
    int update_progress_text_num;

    /**
     * Set when the progress view opens or a nonzero progress arrives, and cleared when
     * installation starts; while true, back is ignored.
     */
    boolean isDownloading = false; //判断是否下载中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent); //窗口背景透明
        mContext = this;
        setFinishOnTouchOutside(false); //点击dialog外面区域无法dismiss

        // 注册Broadcast Receiver,注册监听者
        receiver = new UpdateVersionReceiver();
        // LocalBroadcastManager delivers only broadcasts sent through it within this process, so
        // the service must use the same manager.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("android.intent.action.updateversion");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, myIntentFilter);  // 启动广播

        // 初始化UI
        initUI();
        // 初始化数据
        initData();
    }

    /**
     * 设置描述版本和包大小
     *
     * @param des
     * @param ver
     * @param psize
     */
    private void setuiTextView(String des, String ver, String psize) {
        appDesTextView.setText(des);
        versionTextView.setText(getString(R.string.update_app_version) + ":" + ver);
        pSizeTextView.setText(getString(R.string.update_app_pack_size) + ":" + psize);
    }

    /**
     * 初始化UI
     */
    private void initUI() {

        // 初始更新的左右按钮
        buttonLeft = (Button) findViewById(R.id.btn_left);
        buttonRight = (Button) findViewById(R.id.btn_right);
        buttonMiddle = (Button) findViewById(R.id.btn_middle);

        // 软件描述
        updateAppDescrLayout = (LinearLayout) findViewById(R.id.update_app_descr_layout);

        // 进度条
        updateProgressLayout = (RelativeLayout) findViewById(R.id.update_progress_layout);

        // 设置更新进度条
        updateProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);

        // 设置propressText
        update_progress_text = (TextView) findViewById(R.id.update_progress_text);
        
        // 标题栏
        titleTextView = (TextView) findViewById(R.id.dialog_title);

        // 描述
        appDesTextView = (TextView) findViewById(R.id.update_app_des);
        // 版本
        versionTextView = (TextView) findViewById(R.id.update_app_version);
        // 包大小
        pSizeTextView = (TextView) findViewById(R.id.update_app_psize);

        /*刚进入的时候根据初始下载状态用监听器控制立即更新和确定的按钮，根据网络状态以确定是否进行更新*/
        buttonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With the description showing and a network, this starts the download; a normal
                // background update just closes the dialog, and any other case switches to the
                // progress view, where this button then hides the dialog.
                if(updateAppDescrLayout.getVisibility()==View.VISIBLE && AppUtil.isNetworkAvailable(mContext)){
                    startService();// 启动服务下载
                    if(( updateStyle == STYLE_BACKGROUND && flag == FLAG_NORMAL )){
                        finish();
                    }else{
                        //显示进度条
                        updateProgressLayout.setVisibility(View.VISIBLE);
                        updateAppDescrLayout.setVisibility(View.GONE);
                        buttonLeft.setText(mContext.getResources().getString(R.string.hide_dialog));
                        buttonRight.setText(mContext.getResources().getString(R.string.cancel_upate));

                        //判断是否下载中
                        isDownloading = true;
                    }
                } else if (updateAppDescrLayout.getVisibility()!=View.VISIBLE) {
                    finish();
                } else if(!AppUtil.isNetworkAvailable(mContext)) {
                    String message = getResources().getString(R.string.network_is_unavailable);
                    ToastUtil.show(message);
                }
            }
        });

        /*定义用于弹出框取消按钮的监听器*/
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进度框可见，说明服务已经开启需要销毁
                if(updateProgressLayout.getVisibility()==View.VISIBLE){
                    // 取消更新时停掉服务
                    stopService();
                }

                //退出（强制更新时退出整个应用）
                exit();
            }
        });

        /* 追加一个中间的button按钮 */
        buttonMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消更新时停掉后台的service，关闭整个软件
                if ( updateProgressLayout.getVisibility() == View.VISIBLE ) {
                    // 取消更新时退出整个应用
                    stopService();
                    FashionStoreApplication application = ((FashionStoreApplication) getApplication());
                    application.getActivityManager().popAllActivity();
                }
                finish();
            }
        });
    }

    /**
     * 弹出框中退出应用
     */
    private void exit()
    {
        // A forced update cannot be skipped, so cancelling it closes all activities through the
        // application's activity manager.
        if (flag == FLAG_FORCE) {
            FashionStoreApplication application = ((FashionStoreApplication) this.getApplication());
            application.getActivityManager().popAllActivity();
            finish();
        }
        else
            finish();
    }

    /**
     * 启动service 下载apk
     */
    private void startService() {
        // The service receives the entity, the file name used later for the install path, and the
        // URL.
        Intent in = new Intent();
        in.setClass(mContext, UpdateApkService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("updateEntity", updateEntity);
        in.putExtras(bundle);
        in.putExtra("fileName", getfileName()); // 文件名
        in.putExtra("download_url", downloadUrl);
        //downloadUrl 为空的情况处理
        if(downloadUrl.length()!=0){
            startService(in);
        }
        //更新标题
        titleTextView.setText(mContext.getResources().getString(R.string.update_notification_downloading));

        //强制升级的去掉取消和立即更新这两个按钮
        if(flag == FLAG_FORCE){
            buttonRight.setVisibility(View.GONE);
            buttonLeft.setVisibility(View.GONE);

            //显示中间按钮
            buttonMiddle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭service,如果正在下载就停止下载
     */
    private void stopService() {
        Intent in = new Intent();
        in.setClass(mContext, UpdateApkService.class);
        // Calls the Context overload taking an Intent, not this no-argument method.
        stopService(in);
    }

    /**
     * 初始化更新的数据，是否显示进度条界面还是描述的界面
     */
    private void initData() {

        /* 取得传递信息 */
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            if(bundle.getSerializable("updateEntity")!=null) {
                //更新类
                updateEntity = (UpdateEntity) bundle.getSerializable("updateEntity");

                //取得更新方式
                int mode = bundle.getInt("mode", -1);
                if (updateEntity != null) {
                    appVer = updateEntity.getVersion();
                    appPsize = updateEntity.getPackage_size();
                    appDes = updateEntity.getExplain();
                    downloadUrl = updateEntity.getUrl();
                    flag = updateEntity.getUpdate_type(); //升级类型
                }
                //更新方式，1后台更新，2手动更新
                if(mode!=-1){
                    updateStyle = mode;
                }
            }
        }

        // Must run after initUI, since it writes into the views bound there.
        setuiTextView(appDes,appVer,appPsize);
        //取得下载状态
        type = this.getIntent().getIntExtra("type", 0);

        /*根据条件设置按钮和状态显示*/
        if ( type == TYPE_DOWNLOAD || UpdateApkService.isRunning ) {
            updateProgressLayout.setVisibility(View.VISIBLE);
            updateAppDescrLayout.setVisibility(View.GONE);
            if(flag == FLAG_NORMAL){
                buttonLeft.setText(mContext.getResources().getString(R.string.hide_dialog));
                buttonRight.setText(mContext.getResources().getString(R.string.cancel_upate));
                titleTextView.setText(mContext.getResources().getString(R.string.update_notification_downloading));
            }
        }

        //后台自动下载，且没在下载中，不显示窗体
        if ( type == TYPE_DOWNLOAD && !UpdateApkService.isRunning ) {
            finish();
        }

        // Branch order matters: type 0, style 2, flag 1 matches the second branch and shows ok and
        // cancel, so the last branch is reached only when flag is neither 0 nor 1.
        if ( type != TYPE_DOWNLOAD && (updateStyle == STYLE_BACKGROUND) && flag == FLAG_NORMAL ) {
            //后台自动更新：立即更新,确定
            buttonLeft.setText(mContext.getResources().getString(R.string.immediately_update));
        } else if (type != TYPE_DOWNLOAD && flag == FLAG_FORCE) {
            buttonLeft.setText(mContext.getResources().getString(R.string.ok));
            buttonRight.setText(mContext.getResources().getString(R.string.cancel));
        } else if (type != TYPE_DOWNLOAD && updateStyle == STYLE_MANUAL && flag == FLAG_NORMAL) {
            // 前台手动更新：立即更新,以后再说
            buttonLeft.setText(mContext.getResources().getString(R.string.immediately_update));
        } else if (type != TYPE_DOWNLOAD && updateStyle == STYLE_MANUAL) {
            // 前台手动更新：隐藏
            buttonLeft.setText(mContext.getResources().getString(R.string.hide_dialog));
        }
    }

    /**
     * 取得文件名
     * @return
     */
    private String getfileName() {
        // Uses appVer as read in initData; with no entity this concatenates to "jzt_null".
        return apkNamePrefix + appVer;
    }

    /**
     * 安装应用
     *
     * @param path
     */
    private void installApk(String path) {
        File apkfile = new File(path);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_VIEW with the apk MIME type hands the file to the system installer;
        // FLAG_ACTIVITY_NEW_TASK lets the installer run in its own task.
        i.setDataAndType(Uri.fromFile(apkfile),
                "application/vnd.android.package-archive");
        startActivity(i);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered, so the service's later broadcasts no longer reach
        // a destroyed activity.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so the dialog
        // stays open during a download or a forced update.
        if (keyCode == KeyEvent.KEYCODE_BACK && (isDownloading || flag == FLAG_FORCE))
            return false;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 自定义receiver类
     * UpdateVersionReceiver
     *
     */
    public class UpdateVersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every broadcast must carry extras; the getBoolean call needs a non-null bundle.
            Bundle bundle = intent.getExtras();
            //取消时退出(强制更新时退出整个应用)
            boolean isStop = bundle.getBoolean("interrupt");
            if ( isStop ) {
                exit();
            } else {

                //进度条更新
                int max = (int) bundle.getLong("max");
                int progress = (int) bundle.getLong("progress");
                if (max != 0 && updateProgressBar != null) {
                    updateProgressBar.setMax(max);
                }

                if(progress!= 0){
                    //下载中
                    isDownloading = true;
                    if(updateProgressBar != null) {
                        updateProgressBar.setProgress(progress);
                    }
                    //下载百分比
                    update_progress_text_num =  (int) (progress*100L/max);
                    if(update_progress_text != null) {
                        update_progress_text.setText(update_progress_text_num + "%");
                    }
                }

                // 下载完成时自动装载，并跳出对话框
                if ( updateProgressBar != null && max == progress && progress != 0 ) {
                    //文件路径
                    String path = UpdateVersionActivity.this.path + File.separator + getfileName()+ ".apk";
                    //安装apk文件
                    installApk(path);
                    //下载完成后，取消下载下状态
                    isDownloading = false;
                    //完成安装后退出当前的Activity
                    exit();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
