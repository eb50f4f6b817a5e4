package com.calnelor.fashionstore.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.calnelor.fashionstore.fragment.ShopCarFragment;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    static String base() {
        return System.getProperty(ApiServer.PROPERTY);
    }

    /** A request to the server as a web page or another screen would send it; gives the body ("!" + body on an error). */
    static String call(String method, String path, String form, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", token);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            boolean ok = c.getResponseCode() < 300;
            try (InputStream in = ok ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return (ok ? "" : "!") + body.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String post(String path, String form, String token) {
        return call("POST", path, form, token);
    }

    /** The product page's "加入购物袋": POST cart with the token from the page's bridge. */
    static void addToCart(String token, String skuId, int times) {
        for (int i = 0; i < times; i++) {
            String reply = post("cart", "sku_id=" + skuId, token);
            assertTrue(reply, !reply.startsWith("!"));
        }
    }

    static String cart(String token) {
        return post("cartlist", "", token);
    }

    static String addAddress(String token, String province, String name) {
        return post("addresses", "province=" + province + "&city=" + province + "&district=某区&address=长乐路1号&contact_name=" + name
                + "&contact_phone=13900000000&is_default=0", token);
    }

    /** The row of a list (a RecyclerView's child) that shows the text. */
    static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown", view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    static void assertShows(Activity activity, String text) {
        assertTrue(text + " not in " + Host.texts(activity.getWindow().getDecorView()), shows(activity, text));
    }

    /** The latest dialog, after checking its message; clicks the button and lets the replies come. */
    static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(message, find(dialog.getWindow().getDecorView(), message));
        dialog.findViewById(button).performClick();
        Host.idle();
    }

    /** What Android does when a screen started for a result finishes: its result reaches the one that started it. */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.idle();
    }

    /** The newest window (a popup) whose views hold a view of the type. */
    static <T extends View> T inWindows(Class<T> type) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            T found = ofType(windows.getRootView(names[i]), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T ofType(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = ofType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Shop() {
    }
}
