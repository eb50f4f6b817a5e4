// Stand-in for Umeng Push's Huawei channel (org.android.agoo.huawei): Huawei's push service can't be reached from here.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
