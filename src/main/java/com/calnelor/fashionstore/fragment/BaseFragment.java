/*
 * A fragment base whose view is inflated by the subclass through setContentView, kept in
 * contentView and returned from onCreateView. setContentView uses the context saved in onAttach,
 * so it must run after attach and before the view is created, or onCreateView returns null and the
 * fragment shows no view.
 */
package com.calnelor.fashionstore.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子类在onCreate中调用setContentView，之后即可通过contentView查找控件
 */
public class BaseFragment extends Fragment {
    protected Context context;
    protected View contentView;
    /**
     * 布局已加载
     */
    protected boolean isCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setContentView(int layoutResId) {
        // Inflating with a null parent drops the layout root's layout_ attributes.
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView;
    }
}
