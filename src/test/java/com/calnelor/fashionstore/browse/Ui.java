package com.calnelor.fashionstore.browse;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;

import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the browsing tests do on a screen: tap a shown text, pull a list up, read the page screen asked for. */
final class Ui {

    /** Taps the text's view or, when it takes no taps, the nearest parent that does. */
    static void tap(View root, String text) {
        View view = Host.shown(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger pulling the refresh layout's content up, past the point where it loads more. */
    static void pullUp(View layout) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, i == 0 ? 500 : 100, 0));
        }
    }

    /** The next activity asked for, which must be the page screen with this url (its end) and type. */
    static Intent page(String url, int type) {
        Intent next = Host.opens(ProductAndArticleInfoActivity.class);
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith(url));
        assertEquals(type, next.getIntExtra("type", -1));
        return next;
    }
}
