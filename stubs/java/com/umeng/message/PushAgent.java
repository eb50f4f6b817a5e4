// Stand-in for Umeng Push (com.umeng.message): the push service can't be reached from here. It keeps
// what the app registers, so that a test playing the service can reach the handlers, and answers
// register and alias calls on the main looper.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private UmengNotificationClickHandler notificationClickHandler;
    private UmengMessageHandler messageHandler;
    private IUmengRegisterCallback registerCallback;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application: a new application (as in each Robolectric test) gets a fresh one. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Answers onSuccess with a device token that stays the same for this package. */
    public void register(final IUmengRegisterCallback callback) {
        registerCallback = callback;
        final String deviceToken = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        Set<String> set = aliases.get(type);
        if (set == null) {
            set = new HashSet<>();
            aliases.put(type, set);
        }
        answer(set.add(alias), callBack);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        Set<String> set = aliases.get(type);
        answer(set != null && set.remove(alias), callBack);
    }

    private void answer(final boolean success, final UTrack.ICallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(success, success ? "" : "alias unchanged");
            }
        });
    }

    /** The aliases of this type that are bound now. */
    public Set<String> getAliases(String type) {
        Set<String> set = aliases.get(type);
        return set != null ? new HashSet<>(set) : new HashSet<String>();
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public IUmengRegisterCallback getRegisterCallback() {
        return registerCallback;
    }
}
