/*
 * Registers a global-layout listener on the activity's decor view and, on each layout pass,
 * compares the visible frame's bottom with the root height to report keyboard show and close.
 * setListener must be called before the first state change, and destroy removes the layout
 * listener.
 */
package com.calnelor.fashionstore.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：窗口可见区域比根视图矮出四分之一以上即认为键盘已弹出
 */
public class KeyboardWatcher {
    private View rootView;
    private OnKeyboardToggleListener listener;
    private boolean keyboardShown = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int rootHeight = rootView.getRootView().getHeight();
            int keyboardSize = rootHeight - rect.bottom;
            // Example: root 2000 and visible bottom 1200 give 800, which is above 500, so the
            // keyboard counts as shown with size 800.
            if (keyboardSize > rootHeight / 4) {
                // The keyboardShown flag makes each callback fire once per change, not on every
                // layout pass.
                if (!keyboardShown) {
                    keyboardShown = true;
                    listener.onKeyboardShown(keyboardSize);
                }
            } else if (keyboardShown) {
                keyboardShown = false;
                listener.onKeyboardClosed();
            }
        }
    };

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setListener(OnKeyboardToggleListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }
}
