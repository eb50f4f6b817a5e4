/*
 * Asks the server whether a newer app version exists and, if so, opens UpdateVersionActivity with
 * the returned UpdateEntity. checkVersion first tests the network; when it is down, a manual check
 * shows a toast and an automatic one returns silently. Otherwise it sends updateCheck with the
 * platform "android" and the current version code, and the reply arrives later in the
 * ResponseListener. There, the normal and forced update types both set the NEW_VERSION preference
 * and start the activity, but only while PERMIT_NOTIFY allows it; type 2 and failed requests
 * change nothing.
 */
package com.calnelor.fashionstore.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.UpdateVersionActivity;
import com.calnelor.fashionstore.entity.UpdateEntity;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;
import com.calnelor.fashionstore.util.toastutil.ToastUtil;

public class CheckVersionUtil {

    private static CheckVersionUtil inst;

    /**
     * Returns the one stored instance, creating it on the first call only.
     */
    public static CheckVersionUtil getInstance() {
        if (inst == null)
            inst = new CheckVersionUtil();
        return inst;
    }

    /**
     * isAuto picks both the offline behaviour (a toast only when false) and the mode passed to the
     * activity: STYLE_BACKGROUND for true, STYLE_MANUAL for false.
     */
    public void checkVersion(final boolean isAuto, final Context context) {
        if (!AppUtil.isNetworkAvailable(context)) {
            if (!isAuto) {
                ToastUtil.show(context.getString(R.string.network_is_unavailable));
            }
            return;
        }
        new RetroFitUtil<UpdateEntity>(context, RetroFactory.getIstance().getService().updateCheck("android"
                , AppUtil.getAppVersionCode(context))).request(new ResponseListener<UpdateEntity>() {
            @Override
            public void onSuccess(UpdateEntity entity) {
                // Update types other than FLAG_NORMAL, FLAG_FORCE and 2 match no case and are
                // ignored.
                switch (entity.getUpdate_type()) {
                    case UpdateVersionActivity.FLAG_NORMAL:
                        // NEW_VERSION is written before the PERMIT_NOTIFY test, so it is recorded
                        // even when the activity is not shown.
                        SharedPreferencesUtils.getInstance(context).putKVP("NEW_VERSION", true);
                        Intent intent = new Intent();
                        intent.setClass(context, UpdateVersionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("updateEntity", entity);
                        // mode: 1 = automatic check, 2 = manual check
                        bundle.putInt("mode", isAuto ? UpdateVersionActivity.STYLE_BACKGROUND : UpdateVersionActivity.STYLE_MANUAL);
                        intent.putExtras(bundle);
                        // NEW_TASK lets the activity start when the context is not an Activity,
                        // such as an application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // PERMIT_NOTIFY defaults to true, so the activity opens unless the
                        // preference was explicitly stored as false.
                        if (SharedPreferencesUtils.getInstance(context).getValueByKeyBoolean("PERMIT_NOTIFY", true)){
                            context.startActivity(intent);
                        }
                        break;
                    case UpdateVersionActivity.FLAG_FORCE:
                        SharedPreferencesUtils.getInstance(context).putKVP("NEW_VERSION", true);
                        Intent forceIntent = new Intent();
                        forceIntent.setClass(context, UpdateVersionActivity.class);
                        Bundle forceBundle = new Bundle();
                        entity.setUpdate_type(UpdateVersionActivity.FLAG_FORCE);
                        forceBundle.putSerializable("updateEntity", entity);
                        forceBundle.putInt("mode", isAuto ? UpdateVersionActivity.STYLE_BACKGROUND : UpdateVersionActivity.STYLE_MANUAL);
                        forceIntent.putExtras(forceBundle);
                        forceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (SharedPreferencesUtils.getInstance(context).getValueByKeyBoolean("PERMIT_NOTIFY", true)){
                            context.startActivity(forceIntent);
                        }
                        break;
                    // Type 2 leaves both the preferences and the UI untouched.
                    case 2:
                        break;
                }
            }

            @Override
            public void onFail(int code) {

            }
        });
    }
}
