/*
 * Keeps a process-wide stack of live activities that BaseActivity fills and empties, so the app
 * can count them or finish them all at once. The single instance is created on first access.
 */
package com.calnelor.fashionstore.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 记录应用中打开的Activity，BaseActivity在onCreate时加入、onDestroy时移除
 */
public class ActivityManager {
    private static ActivityManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static ActivityManager getActivityManagerInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public int getActivityCount() {
        return activityStack.size();
    }

    /**
     * 关闭所有Activity
     */
    public void popAllActivity() {
        // Loops over a copy so that removals made while finishing can't change the list being
        // iterated; clear() then empties the stack even if onDestroy hasn't run yet.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
