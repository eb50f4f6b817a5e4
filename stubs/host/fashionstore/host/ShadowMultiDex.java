package fashionstore.host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of MultiDex: Robolectric loads every class from one class path, so there is
 * nothing to install (the real install fails there).
 */
@Implements(className = "android.support.multidex.MultiDex")
public class ShadowMultiDex {

    @Implementation
    public static void install(Context context) {
    }
}
