/*
 * Downloads an update APK in the background and reports progress through a custom-view
 * notification and through local broadcasts on "android.intent.action.updateversion".
 * onStartCommand runs on the main thread for each start, keeps the UpdateEntity and posts the
 * progress notification. onHandleIntent then runs on the worker thread, fetches the URL with
 * HttpClient and streams it to external storage through inputSD, which reports every chunk to
 * sendDownloadProgress. When the byte count equals the content length, the file gets an ".apk"
 * suffix and an install notification replaces the progress one. Failures go through
 * interruptDownloading, which broadcasts "interrupt" and posts a toast to the main thread.
 */
package com.calnelor.fashionstore.application;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.UpdateVersionActivity;
import com.calnelor.fashionstore.entity.UpdateEntity;
import com.calnelor.fashionstore.util.AppUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新apk服务
 */
public class UpdateApkService extends IntentService {
    private static final String TAG = UpdateApkService.class.getSimpleName();

    /**
     * Static and volatile, so the write loop on the worker thread sees changes from other threads;
     * set true when a download starts and cleared at its end and in onDestroy, and the write loop
     * stops once it is false.
     */
    public static volatile boolean isRunning = false;

    private String downloadUrl = "";
    /**
     * The download is written straight into the root of external storage under the name passed in
     * "fileName".
     */
    private String path = Environment.getExternalStorageDirectory().toString();
    private String fileName;
    private NotificationManager mNotificationManager;
    private Notification mNotificationDownloading;
    private RemoteViews rv;
    /**
     * Separate ids let the progress notification be cancelled without removing the install
     * notification that follows it.
     */
    private final int NOTIFICATION_DOWNLOADING = 0;
    private final int NOTIFICATION_INSTALL_APK = 1;
    private long progress = 0;
    /**
     * Set by sendDownloadMaxSize from the response's content length; showNotification reads it and
     * progress to draw the bar's initial state.
     */
    private long progressMax = 0;  //下载总大小，用于计算下载进度的百分比
    private Handler handler;
    /**
     * Counts which 1/30 step of the download should next refresh the notification; starts at 1 in
     * onCreate.
     */
    private int updatePBfrequency;//进度条显示的频率
    UpdateEntity updateEntity;

    public UpdateApkService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Created in onCreate on the main thread, so the failure toast is shown there even though
        // interruptDownloading runs on the worker thread.
        handler = new Handler() {// 下载失败时显示提示
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String text = getResources().getString(R.string.update_version_false);
                    ToastUtil.show(text);
                }
            }
        };
        updatePBfrequency = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearNotification(NOTIFICATION_DOWNLOADING);
        isRunning = false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so the notification built next can
        // carry this entity in its content intent.
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getSerializable("updateEntity") != null) {
            updateEntity = (UpdateEntity) bundle.getSerializable("updateEntity");
        }

        showNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isRunning = true;
        // Read here, on the worker thread: a start while a download runs must not change its url or file
        UpdateEntity entity = (UpdateEntity) intent.getSerializableExtra("updateEntity");
        if (entity != null) {
            downloadUrl = entity.getUrl();
        }
        // The name arrives without a suffix; ".apk" is appended only once the full length has been
        // received.
        fileName = intent.getStringExtra("fileName");
        if (AppUtil.isNetworkAvailable(getApplicationContext())) {
            downLoadFile(downloadUrl, path, fileName);
        } else {
            interruptDownloading();
        }
        this.isRunning = false;

    }

    //发送下载最大值，设置进度最大值，发送更新广播
    private void sendDownloadMaxSize(long max) {
        // The max is both stored for the progress maths and broadcast so listeners can size their
        // own progress bars.
        final Intent intent = new Intent("android.intent.action.updateversion");
        progressMax = (int) max;
        intent.putExtra("max", max);
        intent.setAction("android.intent.action.updateversion");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //下载进度
    private void sendDownloadProgress(long progress) {
        final Intent intent = new Intent("android.intent.action.updateversion");
        intent.putExtra("progress", progress);
        intent.putExtra("max", progressMax);
        intent.setAction("android.intent.action.updateversion");
        // The refresh step is progressMax/30 in integer division; for 3,000,000 bytes the step is
        // 100,000, so the notification refreshes after passing 100,000, 200,000 and so on, at most
        // once per chunk; below 30 bytes the step is 0 and every chunk refreshes.
        if (progress > progressMax / 30 * updatePBfrequency) {  //每下载1/30更新一次通知
            mNotificationDownloading.contentView.setProgressBar(R.id.update_notification_pb, (int) progressMax, (int) progress, false);
            // The percentage uses long arithmetic, e.g. 1,500,000 of 3,000,000 bytes gives
            // 1,500,000*100/3,000,000 = 50%.
            mNotificationDownloading.contentView.setTextViewText(R.id.update_notification_tv, getString(R.string.update_notification_downloading) + ":" + progress * 100 / progressMax + "%");
            // 发送通知
            mNotificationManager.notify(NOTIFICATION_DOWNLOADING, mNotificationDownloading);
            updatePBfrequency++;
        }

        // Only an exact match with the content length triggers the install step, so a short stream
        // or a stopped loop never offers installation.
        if (progress == progressMax) {//进度满格的时候，提示安装apk
            File file = new File(path, fileName);
            if (file.exists()) {
                // The rename appends ".apk" to the stored name, and the install intent below
                // builds the same path from path, fileName and ".apk".
                String apkPath = file.getAbsolutePath() + ".apk";
                file.renameTo(new File(apkPath));
            }

            clearNotification(NOTIFICATION_DOWNLOADING);
            CharSequence contentTitle = getString(R.string.update_notification_download_finish);
            CharSequence contentText = getString(R.string.update_notification_install_apk);
            Intent installIntent = new Intent();
            installIntent.setAction(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(new File(path + File.separator + fileName + ".apk")),
                    "application/vnd.android.package-archive");

            // Tapping the notification launches the package installer on the renamed file through
            // an ACTION_VIEW intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    installIntent, 0);
            int icon = R.drawable.ic_launcher;
            long when = System.currentTimeMillis();
            Notification instNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(icon)
                    .setTicker(contentTitle)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(contentIntent)
                    .build();

            mNotificationManager.notify(NOTIFICATION_INSTALL_APK, instNotification);
        }

        // The progress broadcast goes out for every chunk, unlike the notification, which is
        // throttled above.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Creates the directory if needed and writes the stream in 4096-byte chunks, passing the
     * running byte total to sendDownloadProgress after each write.
     */
    private File inputSD(String path, String fileName, InputStream inputStream) throws IOException {

        OutputStream stream = null;
        int downloadedBytes = 0;
        try {
            File dir = new File(path);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(path + File.separator + fileName);
            file.createNewFile();
            stream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            // read runs before isRunning is checked, so when the flag is cleared one more chunk is
            // read and then dropped unwritten.
            while ((length = inputStream.read(buffer)) != -1 && isRunning) {
                stream.write(buffer, 0, length);
                downloadedBytes = downloadedBytes + length;
                sendDownloadProgress(downloadedBytes);
            }
            stream.flush();
            return file;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载文件
     *
     * @param url   下载链接
     * @param path     文件路径
     * @param fileName 文件名称
     * @return 下载是否成功
     */
    private boolean downLoadFile(String url, String path, String fileName) {
        boolean isdownload = true;
        InputStream inputStream = null;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpGet);
            // Any status other than 200 ends the download with the interrupt broadcast and toast.
            if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                isdownload = false;
                interruptDownloading();
                return false;
            }

            HttpEntity entity = response.getEntity();

            // A length of -1 means the server sent no size; it is rejected because progress and
            // completion are both measured against this total.
            if (entity == null || entity.getContentLength() == -1) {
                interruptDownloading();
                return false;
            }
            long size = entity.getContentLength();
            sendDownloadMaxSize(size);
            inputStream = entity.getContent();
            File downloadedFile = inputSD(path, fileName, inputStream);
            if (null == downloadedFile) {
                isdownload = false;
            }
        } catch (MalformedURLException e) {
            interruptDownloading();
            e.printStackTrace();
            isdownload = false;
        } catch (IOException e) {
            interruptDownloading();
            e.printStackTrace();
            isdownload = false;
        } catch (Exception e) {
            interruptDownloading();
            e.printStackTrace();
            isdownload = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shutting down the connection manager releases the client's connections whatever the
            // outcome.
            httpclient.getConnectionManager().shutdown();
        }
        return isdownload;
    }

    /**
     * 下载失败时
     */
    private void interruptDownloading() {
        // Listeners receive "interrupt" true, the progress notification is removed, and message 1
        // makes the main-thread handler show the failure toast.
        Intent intent = new Intent("android.intent.action.updateversion");
        intent.putExtra("interrupt", true);
        intent.setAction("android.intent.action.updateversion");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        clearNotification(NOTIFICATION_DOWNLOADING);
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void showNotification() {
        // The notification uses a custom RemoteViews layout with a progress bar and text that
        // sendDownloadProgress updates in place.
        rv = new RemoteViews(getPackageName(), R.layout.layout_update_notification);
        rv.setImageViewResource(R.id.update_notification_image, R.drawable.ic_launcher);
        rv.setProgressBar(R.id.update_notification_pb, (int) progressMax, (int) progress, false);
        rv.setTextViewText(R.id.update_notification_tv, getString(R.string.update_notification_downloading) + ":" + progress + "%");
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = getString(R.string.update_notification_downloading);
        mNotificationDownloading = new Notification(icon, tickerText, System.currentTimeMillis());
        mNotificationDownloading.contentView = rv;

        Intent notificationIntent = new Intent(this, UpdateVersionActivity.class);
        notificationIntent.putExtra("type", UpdateVersionActivity.TYPE_DOWNLOAD);
        Bundle bundle = new Bundle();
        bundle.putSerializable("updateEntity", updateEntity);
        notificationIntent.putExtras(bundle);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the activity opened from the
        // notification receives this start's updateEntity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mNotificationDownloading.contentIntent = contentIntent;
        //发送通知
        mNotificationManager.notify(NOTIFICATION_DOWNLOADING, mNotificationDownloading);
    }

    private void clearNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 删除指定的通知
        notificationManager.cancel(id);
    }


}
