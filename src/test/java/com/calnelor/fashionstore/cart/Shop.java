package com.calnelor.fashionstore.cart;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.calnelor.fashionstore.fragment.ShopCarFragment;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import fashionstore.host.Host;

import static org.junit.Assert.assertTrue;

/** What the tests of the cart, checkout, payment and address jobs do on the screens and the server. */
final class Shop {

    /**
     * What every test here starts from besides Host.reset(): no cart selection left in the app's static map,
     * and cache reads and writes (AsyncTasks) done at once, as fast as on a device, so that a late read of
     * an empty cache can't overwrite what the server answered.
     */
    static void reset() {
        ShopCarFragment.selectedMap.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The product page's "加入购物袋": POST cart with the token from the page's bridge. */
    static void addToCart(String token, String skuId, int times) {
        for (int i = 0; i < times; i++) {
            String reply = Host.post("cart", "sku_id=" + skuId, token);
            assertTrue(reply, !reply.startsWith("!"));
        }
    }

    static String cart(String token) {
        return Host.post("cartlist", "", token);
    }

    static String addAddress(String token, String province, String name) {
        return Host.post("addresses", "province=" + province + "&city=" + province + "&district=某区&address=长乐路1号&contact_name=" + name
                + "&contact_phone=13900000000&is_default=0", token);
    }

    /** The row of a list (a RecyclerView's child) that shows the text. */
    static View row(Activity activity, String text) {
        View view = Host.shown(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The newest window (a popup) whose views hold a view of the type. */
    static <T extends View> T inWindows(Class<T> type) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            T found = Host.first(windows.getRootView(names[i]), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Shop() {
    }
}
