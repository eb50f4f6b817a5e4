/*
 * Meets the refresh-header contract with a plain FrameLayout that holds one centered spinner.
 */
package com.calnelor.fashionstore.view.MaterialHeader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 全局的下拉刷新头: 一个转圈, 浮在内容上面
 */
public class MaterialHeader extends FrameLayout implements RefreshHeader {

    public MaterialHeader(Context context) {
        super(context);
        // 12dp in pixels, used as top and bottom padding around the spinner.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public View getView() {
        // The header is its own view, so the refresh layout adds this object directly.
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Fixed front style keeps the header in place over the content.
        return SpinnerStyle.FixedFront;
    }
}
