// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** A header: the layout shows getView() above the content while it refreshes. */
public interface RefreshHeader {

    View getView();

    SpinnerStyle getSpinnerStyle();
}
