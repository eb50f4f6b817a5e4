// Stand-in for Umeng Push's Xiaomi channel (org.android.agoo.xiaomi): Xiaomi's push service can't be reached from here.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
