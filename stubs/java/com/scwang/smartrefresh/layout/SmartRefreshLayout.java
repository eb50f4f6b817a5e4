// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.LinkedList;

/**
 * Fills itself with its content. A pull down while the content is at its top, or autoRefresh(),
 * starts a refresh; reaching the end of the content, or a pull up there, starts a load-more.
 * The header and footer from the default creators show while those run.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int triggerDistance;
    private final int maxIndicatorHeight;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    /** Whether the content was at its end at the last check; a load-more starts when it gets there. */
    private boolean atEnd;
    private boolean dragging;
    private boolean dragDown;
    private float downY;
    /** Distance pulled: above 0 shows the header, below 0 the footer. */
    private int offset;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            startRefresh();
        }
    };

    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            startLoadMore();
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkLoadMore();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * density);
        maxIndicatorHeight = (int) (100 * density);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the content, so that they are drawn over it.
        if (headerCreator != null) {
            header = headerCreator.createRefreshHeader(getContext(), this);
            addIndicator(header.getView());
        }
        if (footerCreator != null) {
            footer = footerCreator.createRefreshFooter(getContext(), this);
            addIndicator(footer.getView());
        }
    }

    private void addIndicator(View view) {
        view.setVisibility(GONE);
        LayoutParams params = view.getLayoutParams();
        addView(view, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(loadMoreRunnable);
        super.onDetachedFromWindow();
    }

    private boolean isHeader(View view) {
        return header != null && view == header.getView();
    }

    private boolean isFooter(View view) {
        return footer != null && view == footer.getView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isHeader(child) || isFooter(child)) {
                int childHeight = child.getLayoutParams().height;
                child.measure(childWidthSpec, childHeight >= 0
                        ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(Math.min(height, maxIndicatorHeight), MeasureSpec.AT_MOST));
            } else {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isHeader(child)) {
                child.layout(0, 0, width, child.getMeasuredHeight());
            } else if (isFooter(child)) {
                child.layout(0, height - child.getMeasuredHeight(), width, height);
            } else {
                child.layout(0, 0, width, height);
            }
        }
        applyOffset();
    }

    /** Shows the header or footer that the state or the pull asks for, and moves it and the content. */
    private void setOffset(int offset) {
        this.offset = offset;
        if (header != null) {
            header.getView().setVisibility(refreshing || offset > 0 ? VISIBLE : GONE);
        }
        if (footer != null) {
            footer.getView().setVisibility(loading || offset < 0 ? VISIBLE : GONE);
        }
        applyOffset();
    }

    private void applyOffset() {
        int shown = offset;
        if (refreshing) {
            shown = header != null ? header.getView().getHeight() : 0;
        } else if (loading) {
            shown = footer != null ? -footer.getView().getHeight() : 0;
        }
        boolean moveContent = shown > 0 ? header == null || header.getSpinnerStyle() == SpinnerStyle.Translate
                : footer == null || footer.getSpinnerStyle() == SpinnerStyle.Translate;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isHeader(child)) {
                child.setTranslationY(shown - child.getHeight());
            } else if (isFooter(child)) {
                child.setTranslationY(shown + child.getHeight());
            } else {
                child.setTranslationY(moveContent ? shown : 0);
            }
        }
    }

    /** The view that scrolls the content: the first scrolling view inside it, else the content itself. */
    private View findScrollTarget() {
        View content = null;
        LinkedList<View> queue = new LinkedList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isHeader(child) && !isFooter(child)) {
                if (content == null) {
                    content = child;
                }
                queue.add(child);
            }
        }
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return content;
    }

    private void checkLoadMore() {
        View target = findScrollTarget();
        boolean end = target != null && target.canScrollVertically(-1) && atBottom(target);
        if (end && !atEnd) {
            handler.post(loadMoreRunnable);
        }
        atEnd = end;
    }

    /**
     * A RecyclerView's scroll range is an estimate that rows of 0 height upset, and such rows at
     * its end are not laid out: its last laid-out row ending inside it tells.
     */
    private static boolean atBottom(View target) {
        if (target instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) target;
            View last = list.getChildAt(list.getChildCount() - 1);
            return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return !target.canScrollVertically(1);
    }

    private boolean canStartDrag(float dy) {
        if (refreshing || loading) {
            return false;
        }
        View target = findScrollTarget();
        if (dy > touchSlop) {
            dragDown = true;
            return enableRefresh && refreshListener != null && (target == null || !target.canScrollVertically(-1));
        }
        if (dy < -touchSlop) {
            dragDown = false;
            return enableLoadMore && loadMoreListener != null && (target == null || atBottom(target));
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = canStartDrag(ev.getY() - downY);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = canStartDrag(dy);
                }
                if (dragging) {
                    setOffset(dragDown ? Math.max(0, (int) (dy / 2)) : Math.min(0, (int) (dy / 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= triggerDistance;
                    if (release && offset > 0) {
                        startRefresh();
                    } else if (release) {
                        startLoadMore();
                    } else {
                        setOffset(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        if (!refreshing && !loading && enableRefresh && refreshListener != null) {
            refreshing = true;
            setOffset(0);
            refreshListener.onRefresh(this);
        } else {
            setOffset(0);
        }
    }

    private void startLoadMore() {
        if (!refreshing && !loading && enableLoadMore && loadMoreListener != null) {
            loading = true;
            setOffset(0);
            loadMoreListener.onLoadMore(this);
        } else {
            setOffset(0);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Starts a refresh on the main looper's next turn, as if the user had pulled. */
    @Override
    public boolean autoRefresh() {
        // The library animates the header open before it calls the listener. Here nothing moves
        // beforehand: startRefresh jumps straight to the refreshing state on the next turn.
        if (refreshing || loading || !enableRefresh) {
            return false;
        }
        handler.post(refreshRunnable);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // This ends the refresh at once. The library waits a short while and animates the header
        // back before the content settles.
        refreshing = false;
        setOffset(0);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The success flag is ignored here, so both outcomes look the same. The library passes it
        // on to the header, so a failed refresh can show as such.
        return finishRefresh();
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // Like finishRefresh, this hides the footer at once, without the short delay and animation
        // the library uses.
        loading = false;
        setOffset(0);
        return this;
    }
}
