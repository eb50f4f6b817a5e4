/*
 * Settings screen. It shows the image cache size, opens the about and account pages, clears the
 * cache and logs out. Clearing and logging out each ask first in a dialog built from the same
 * layout. Confirmed work runs in an AsyncTask that shows a CustomProgress spinner before it starts
 * and dismisses it when done. Logout is also triggered when the account page returns RESULT_OK.
 * Logout posts to UserEventBus, clears the cart selection, removes the push alias, starts
 * LogOutTask and finishes this activity while the task keeps running.
 */
package com.calnelor.fashionstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.fragment.ShopCarFragment;
import com.calnelor.fashionstore.util.ImageCatchUtil;
import com.calnelor.fashionstore.util.UserEventBus;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;
import com.calnelor.fashionstore.view.CustomProgress;

public class SettingActivity extends SwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    Activity context;
    Button btn_logout;
    TextView cache_text;
    /**
     * The cache size text, read once in initView and shown until the user clears the cache.
     */
    String size = "";
    /**
     * Makes the handler ignore the first message it receives; only later messages produce toasts.
     */
    private boolean isfirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_setting_layout);
        setPageTitle("设置");
        initView();
    }

    private void initView() {
        findViewById(R.id.clear_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.account_info).setOnClickListener(this);
        cache_text = (TextView) findViewById(R.id.cache_text);
        btn_logout = (Button) findViewById(R.id.btn_out);
        btn_logout.setOnClickListener(this);
        size = ImageCatchUtil.getInstance().getCacheSize(context);
        cache_text.setText(size);
        // The logout button is offered only while a user is logged in; LogOutTask hides it again
        // afterwards.
        if (UserInfoUtil.isLogin(this)) {
            btn_logout.setVisibility(View.VISIBLE);
        } else {
            btn_logout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                finish();
                break;
            case R.id.clear_layout:
                showCleardialog();
                break;
            case R.id.about_layout:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(SettingActivity.this, AboutUsActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.account_info:
                Intent setintent = new Intent();
                setintent.setClass(SettingActivity.this, UserSettingActivity.class);
                // Request code 1001 is checked in onActivityResult to tell when the account page
                // has returned.
                startActivityForResult(setintent, 1001);
                break;
            case R.id.btn_out:
                showLogoutdialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed: the account page signals that the user logged out by
        // returning RESULT_OK to request 1001.
        if(requestCode == 1001 && resultCode == RESULT_OK){
            // 从个人信息页面返回，判断是否退出登录
            logout();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {

        }
    }

    private void showCleardialog() {
        // Inflated with no parent, because the AlertDialog supplies its own container through
        // setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing runs off the UI thread; the dialog closes at once, and the task's own
                // spinner covers the wait.
                new ClearLocalImageTask().execute();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        content.setText("确认清除缓存?");
        dialog.show();
    }

    private void showLogoutdialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_fragment_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        content.setText("确认退出吗?");
        dialog.show();
    }

    private void logout() {
        UserEventBus.getDefault().userLogout();
        // selectedMap is a static field on ShopCarFragment, so cart selections would otherwise
        // outlive the logged-out user.
        ShopCarFragment.selectedMap.clear();
        // The uid is read here, before LogOutTask deletes the user info, so the push alias for
        // that user can still be removed; the callback's result is ignored.
        PushAgent.getInstance(context.getApplicationContext()).deleteAlias(UserInfoUtil.getUid(), "YokaUID", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {

            }
        });
        new LogOutTask().execute();
        // The activity finishes without waiting for LogOutTask.
        finish();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the first message has been skipped, what values 0, 1 and 2 show the open, close
            // and close-error message toasts; other values are ignored.
            if (!isfirst) {
                isfirst = true;
            } else {
                switch (msg.what) {
                    case 0:
                        ToastUtil.show(getString(R.string.open_message_str));
                        break;
                    case 1:
                        ToastUtil.show(getString(R.string.close_message_str));
                        break;
                    case 2:
                        ToastUtil.show(getString(R.string.close_message_erro_str));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any spinner a running task left up, so it does not outlive this screen.
        CustomProgress.dismiss();
    }

    class LogOutTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            CustomProgress.show(SettingActivity.this);
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Stored user info and the QQ, Sina and WeChat OAuth grants are removed only if a user
            // is still logged in; otherwise the task only sleeps.
            if (UserInfoUtil.isLogin(SettingActivity.this)) {

                UserInfoUtil.delUserInfo(SettingActivity.this);

                UMShareAPI.get(context).
                        deleteOauth(context,
                                SHARE_MEDIA.QQ, null);
                UMShareAPI.get(context).
                        deleteOauth(context,
                                SHARE_MEDIA.SINA, null);
                UMShareAPI.get(context).
                        deleteOauth(context,
                                SHARE_MEDIA.WEIXIN, null);
            }

            try {
                // Holds the background step for at least one second, so the spinner stays up that
                // long even when there was nothing to delete.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            CustomProgress.dismiss();
            // Runs on the UI thread after the background step and hides the logout button, since
            // the user is now logged out.
            btn_logout.setVisibility(View.GONE);
        }
    }

    class ClearLocalImageTask extends AsyncTask<String, Void, Void> {
        /**
         * Set on the UI thread in onPreExecute, then read by doInBackground and onPostExecute to
         * decide whether to clear and whether to reset the label.
         */
        boolean hasSdCard = true;
        @Override
        protected void onPreExecute() {
            String state = Environment.getExternalStorageState();
            // External storage counts as present only when it is mounted; otherwise the user gets
            // a toast, no spinner is shown, and nothing is cleared.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                hasSdCard = true;
                CustomProgress.show(context);
            }else{
                hasSdCard = false;
                ToastUtil.show(getString(R.string.sdcard_no_exit));
            }

        }

        @Override
        protected Void doInBackground(String... strings) {
            if(hasSdCard){
                ImageCatchUtil.getInstance().clearImageDiskCache(context);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            CustomProgress.dismiss();
            // A missing card skipped clearing: the size shown stays.
            if(hasSdCard){
                cache_text.setText("0MB");
            }
        }
    }
}
