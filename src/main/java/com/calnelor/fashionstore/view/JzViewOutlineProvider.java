/*
 * Gives a view a rounded-rectangle outline over its full current width and height. The corner
 * radius is fixed in the constructor.
 */
package com.calnelor.fashionstore.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 圆角轮廓, 配合 setClipToOutline 给播放器切圆角 (API 21 起)
 */
public class JzViewOutlineProvider extends ViewOutlineProvider {
    private float radius;

    public JzViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
