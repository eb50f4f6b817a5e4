package com.calnelor.fashionstore.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

/**
 * JzvdStd that shows the title only in full screen. Going full screen makes a new instance through
 * the (Context) constructor.
 */
public class JzvdStdShowTitleAfterFullscreen extends JzvdStd {

    public JzvdStdShowTitleAfterFullscreen(Context context) {
        super(context);
    }

    public JzvdStdShowTitleAfterFullscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUp(JZDataSource dataSource, int screen) {
        super.setUp(dataSource, screen);
        titleTextView.setVisibility(currentScreen == SCREEN_WINDOW_FULLSCREEN ? VISIBLE : INVISIBLE);
    }
}
