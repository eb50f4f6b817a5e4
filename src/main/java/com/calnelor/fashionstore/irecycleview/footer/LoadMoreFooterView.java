/*
 * A FrameLayout holding one padded row of a spinner and text. setStatus is the one place that
 * changes both status and the row's visibility, and canLoadMore reads status so callers can skip a
 * new load while one is shown.
 */
package com.calnelor.fashionstore.irecycleview.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载更多的底部视图, IRecyclerView 的最后一项. GONE 时没有高度, LOADING 时显示转圈和文字.
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING
    }

    private Status status;
    private LinearLayout loadingView;

    public LoadMoreFooterView(Context context) {
        super(context);
        // 12dp, used both as the row's vertical padding and as the text's left padding.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        loadingView = new LinearLayout(context);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setPadding(0, padding, 0, padding);
        loadingView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        text.setText("正在加载...");
        loadingView.addView(text);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Sets the initial status, so status is never null and canLoadMore starts true.
        setStatus(Status.GONE);
    }

    public void setStatus(Status status) {
        this.status = status;
        loadingView.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
    }

    /**
     * 只有没在加载时才能开始新的一次加载
     */
    public boolean canLoadMore() {
        return status == Status.GONE;
    }
}
