// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** A footer: the layout shows getView() below the content while it loads more. */
public interface RefreshFooter {

    View getView();

    SpinnerStyle getSpinnerStyle();
}
