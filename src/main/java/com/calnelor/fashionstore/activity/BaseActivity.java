/*
 * Base screen that registers each activity with the shared ActivityManager stack from onCreate
 * until onDestroy. When the layout has a title bar back button, it makes that button call finish.
 * It also offers a one-shot permission request: onPermissionRequests answers at once if the
 * permission is already granted. Otherwise it stores the listener, and onRequestPermissionsResult
 * calls it with the first grant result and then clears it.
 */
package com.calnelor.fashionstore.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calnelor.fashionstore.R;

public class BaseActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Holds only the latest pending listener; a second request made before the answer replaces the
     * first one.
     */
    private OnBooleanListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManagerInstance().pushActivity(this);
    }

    /**
     * 标题栏的返回键默认关闭页面，页面自己设置的监听会替换它
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View backButton = findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * 设置标题栏的标题
     */
    public void setPageTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    public void exitAllActivities() {
        ActivityManager.getActivityManagerInstance().popAllActivity();
    }

    /**
     * 请求权限，已有权限时直接回调true，否则在用户选择后回调结果
     */
    public void onPermissionRequests(String permission, OnBooleanListener onBooleanListener) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onBooleanListener.onClick(true);
        } else {
            permissionListener = onBooleanListener;
            // The answer comes back later through onRequestPermissionsResult, tagged with
            // REQUEST_CODE_PERMISSION.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION && permissionListener != null) {
            // Only the first result is read, which matches the single-permission array sent; an
            // empty result counts as denied.
            permissionListener.onClick(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Cleared so that a later result with the same code can't call this listener a second
            // time.
            permissionListener = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getActivityManagerInstance().popActivity(this);
    }

    public interface OnBooleanListener {
        void onClick(boolean granted);
    }
}
