package com.calnelor.fashionstore.browse;

import android.content.Intent;
import android.view.View;

import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;

import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the browsing tests do on a screen: tap a shown text, read the page screen asked for. */
final class Ui {

    /** Taps the text's view or, when it takes no taps, the nearest parent that does. */
    static void tap(View root, String text) {
        View view = Host.shown(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The next activity asked for, which must be the page screen with this url (its end) and type. */
    static Intent page(String url, int type) {
        Intent next = Host.opens(ProductAndArticleInfoActivity.class);
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith(url));
        assertEquals(type, next.getIntExtra("type", -1));
        return next;
    }
}
