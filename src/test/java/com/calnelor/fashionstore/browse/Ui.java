package com.calnelor.fashionstore.browse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;

import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the browsing tests do on a screen: find a shown text, tap it, read the next screen asked for. */
final class Ui {

    /** The visible text view showing exactly this text. */
    static TextView text(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        assertNotNull("no view shows " + text + " in " + Host.texts(root), found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    /** The texts of the visible text views with this id (e.g. each row's title), in layout order. */
    static List<String> texts(View root, int id) {
        List<TextView> found = new ArrayList<>();
        collect(root, id, found);
        List<String> texts = new ArrayList<>();
        for (TextView each : found) {
            texts.add(each.getText().toString());
        }
        return texts;
    }

    private static void collect(View view, Object text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString()) || text.equals(view.getId()))) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Taps the text's view or, when it takes no taps, the nearest parent that does. */
    static void tap(View root, String text) {
        View view = text(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The next activity the app asked for (null when none). */
    static Intent next() {
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    /** The next activity asked for, which must be this screen. */
    static Intent opens(Class<?> screen) {
        Intent next = next();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The next activity asked for, which must be the page screen with this url (its end) and type. */
    static Intent page(String url, int type) {
        Intent next = opens(ProductAndArticleInfoActivity.class);
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith(url));
        assertEquals(type, next.getIntExtra("type", -1));
        return next;
    }

    /** The fragment of this class that the manager holds. */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The page as the WebView would get it from the server. */
    static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
