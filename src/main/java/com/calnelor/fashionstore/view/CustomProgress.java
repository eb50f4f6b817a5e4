/*
 * Holds the single loading dialog in a static field. show first dismisses any earlier dialog, then
 * builds one with no title and a transparent window that holds only a spinner.
 */
package com.calnelor.fashionstore.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中的转圈对话框, 同一时间只有一个. dismiss 在没有显示时什么也不做.
 */
public class CustomProgress {
    private static Dialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside touches are blocked; the back key can still close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            // The isShowing check covers a dialog already closed by the back key, which still
            // leaves the field set.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
