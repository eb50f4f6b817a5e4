/*
 * Extends RecyclerView with a pull-down refresh header whose height follows the finger, and a
 * load-more trigger fired while scrolling. onTouchEvent resizes refreshHeaderContainer, which is
 * the wrapper's position 0. On release it either starts a refresh or collapses the header, and
 * setRefreshing drives the same states from code. WrapperAdapter serves the four fixed containers
 * as single shared views and shifts the inner adapter's positions and change notices by
 * ITEM_OFFSET. The refreshing flag, lastY and the header container's layout height are the state
 * shared by the touch, scroll and refresh methods.
 */
package com.calnelor.fashionstore.irecycleview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.fashionstore.irecycleview.footer.LoadMoreFooterView;

import java.util.List;

/**
 * RecyclerView with pull-to-refresh, header and footer views and a load-more footer.
 * The adapter given to setIAdapter is wrapped: position 0 is the refresh header, 1 the header
 * views, then the adapter's items, then the footer views and last the load-more footer.
 * Pull-to-refresh works once an OnRefreshListener is set, load-more once an OnLoadMoreListener is set.
 */
public class IRecyclerView extends RecyclerView {
    /**
     * Extreme negative values keep these four types apart from the inner adapter's types, so the
     * inner adapter must not return any of them from getItemViewType.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 3;
    /** 包装后, 适配器的第一项前有刷新头和头部两项 */
    private static final int ITEM_OFFSET = 2;

    /**
     * Item at position 0; its layout height starts at 0, is the visible pull distance, and is
     * changed only through setRefreshHeaderHeight.
     */
    private FrameLayout refreshHeaderContainer;
    private RefreshHeaderView refreshHeaderView;
    private LinearLayout headerContainer;
    private LinearLayout footerContainer;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Full header height in px, 60dp (180 at density 3); both the size of RefreshHeaderView and
     * the pull distance needed to start a refresh.
     */
    private int refreshHeaderHeight;

    private boolean refreshEnabled = true;
    /**
     * True from startRefresh until setRefreshing(false); while set, pull handling and load-more
     * are skipped.
     */
    private boolean refreshing;
    /**
     * Raw Y of the previous touch event, used to get each move's delta.
     */
    private float lastY;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        refreshHeaderView = new RefreshHeaderView(context);
        refreshHeaderContainer = new FrameLayout(context);
        // The header view keeps its full height at the container's bottom, so a shorter container
        // shows only its lower part and reveals more as the pull grows.
        refreshHeaderContainer.addView(refreshHeaderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeaderHeight, Gravity.BOTTOM));
        // Height 0 hides the refresh header until it is pulled or a refresh runs.
        refreshHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        footerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterView = new LoadMoreFooterView(context);
        loadMoreFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * For grids, set the layout manager before calling this, because the span lookup is installed
     * when the wrapper attaches during setAdapter.
     */
    public void setIAdapter(RecyclerView.Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter));
    }

    public void addHeaderView(View view) {
        headerContainer.addView(view);
    }

    public void addFooterView(View view) {
        footerContainer.addView(view);
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * true shows the refresh header and calls the OnRefreshListener, as a pull released past the
     * header height does; false hides the header again.
     */
    public void setRefreshing(boolean refreshing) {
        // Starting needs refresh enabled, a listener and no refresh under way; a second true while
        // refreshing does nothing.
        if (refreshing && !this.refreshing && canRefresh()) {
            refreshHeaderView.onStart(true, refreshHeaderHeight, refreshHeaderHeight);
            startRefresh();
        } else if (!refreshing && this.refreshing) {
            // Order: mark finished, show completion, collapse to 0, then restore the idle text for
            // the next pull.
            this.refreshing = false;
            refreshHeaderView.onComplete();
            setRefreshHeaderHeight(0);
            refreshHeaderView.onReset();
        }
    }

    private boolean canRefresh() {
        return refreshEnabled && onRefreshListener != null;
    }

    private void startRefresh() {
        // The flag is set before the listener runs, so a listener that calls setRefreshing(false)
        // at once does collapse the header.
        refreshing = true;
        setRefreshHeaderHeight(refreshHeaderHeight);
        refreshHeaderView.onRefresh();
        onRefreshListener.onRefresh();
    }

    private int getRefreshHeaderHeight() {
        return refreshHeaderContainer.getLayoutParams().height;
    }

    private void setRefreshHeaderHeight(int height) {
        refreshHeaderContainer.getLayoutParams().height = height;
        refreshHeaderContainer.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The parent sees ACTION_DOWN here even when a child then takes it and onTouchEvent never
        // gets the down; without this the first move delta would use a stale lastY.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = e.getRawY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With refresh disabled, no listener, or a refresh running, every event goes straight to
        // RecyclerView.
        if (canRefresh() && !refreshing) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Positive dy means the finger moved down.
                    float dy = e.getRawY() - lastY;
                    lastY = e.getRawY();
                    int height = getRefreshHeaderHeight();
                    // 列表在顶部时下拉拉出刷新头, 拉出后上推收回
                    if (isAtTop() && (dy > 0 || height > 0)) {
                        // Half the finger travel becomes header growth, floored at 0; at density 3
                        // the header must reach 180px, which is about 360px of downward drag from
                        // the top.
                        int newHeight = Math.max(0, height + (int) (dy / 2));
                        // Height 0 means a new pull, so the header gets its threshold through
                        // onStart before the first onMove.
                        if (height == 0) {
                            refreshHeaderView.onStart(false, refreshHeaderHeight, refreshHeaderHeight);
                        }
                        setRefreshHeaderHeight(newHeight);
                        refreshHeaderView.onMove(false, false, newHeight);
                        // Consuming the move stops RecyclerView from also scrolling the list while
                        // the header is resized.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Height 0 means no pull happened, so an ordinary release does nothing here.
                    if (getRefreshHeaderHeight() > 0) {
                        refreshHeaderView.onRelease();
                        // At or past full height the refresh starts with the header held at full
                        // height; shorter pulls snap back to 0.
                        if (getRefreshHeaderHeight() >= refreshHeaderHeight) {
                            startRefresh();
                        } else {
                            setRefreshHeaderHeight(0);
                            refreshHeaderView.onReset();
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    /**
     * 刷新头 (第一项) 摆在顶部. canScrollVertically 按平均高度估算, 高度为 0 的几项会让它不准
     */
    private boolean isAtTop() {
        View first = getChildAt(0);
        // The list counts as at top only when the first laid-out child is position 0 and is not
        // pushed above the top padding.
        return first != null && getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop();
    }

    /** 向上能否再滑也按 isAtTop 判断, 刷新控件据此决定是否已滑到底部 */
    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? !isAtTop() : super.canScrollVertically(direction);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // 向上滑到加载更多的底部视图 (最后一项) 已摆出时加载更多
        if (onLoadMoreListener != null && !refreshing && dy > 0) {
            // The last laid-out child is the wrapper's last position only while the load-more
            // footer is on screen; this fires on each downward scroll step during that time, so
            // the listener gets repeated calls.
            View last = getChildAt(getChildCount() - 1);
            if (last != null && getChildAdapterPosition(last) == getAdapter().getItemCount() - 1) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Puts the refresh header, headers, footers and load-more footer around the given adapter.
     */
    private class WrapperAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Inner adapter; its positions are the wrapper's minus ITEM_OFFSET.
         */
        private final RecyclerView.Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        WrapperAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's changes shifted by ITEM_OFFSET; for example, an insert
            // at inner 0 becomes an insert at wrapper 2.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + ITEM_OFFSET, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + ITEM_OFFSET, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + ITEM_OFFSET, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + ITEM_OFFSET, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + ITEM_OFFSET, toPosition + ITEM_OFFSET);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Inner count plus refresh header, header container, footer container and load-more
            // footer, so 3 inner items give 7 positions.
            return adapter.getItemCount() + ITEM_OFFSET + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 inner items, position 0 is the refresh header, 1 the headers, 2 to 4 are
            // inner 0 to 2, 5 the footers and 6 the load-more footer.
            int count = adapter.getItemCount();
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            } else if (position == 1) {
                return TYPE_HEADER;
            } else if (position == count + ITEM_OFFSET) {
                return TYPE_FOOTER;
            } else if (position == count + ITEM_OFFSET + 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return adapter.getItemViewType(position - ITEM_OFFSET);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Fixed types return their one shared container; any other type is built by the inner
            // adapter.
            switch (viewType) {
                case TYPE_REFRESH_HEADER:
                    view = refreshHeaderContainer;
                    break;
                case TYPE_HEADER:
                    view = headerContainer;
                    break;
                case TYPE_FOOTER:
                    view = footerContainer;
                    break;
                case TYPE_LOAD_MORE_FOOTER:
                    view = loadMoreFooterView;
                    break;
                default:
                    return adapter.onCreateViewHolder(parent, viewType);
            }
            // 瀑布流里这几项占满一行
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                // Keeps the view's current height (0 for the refresh header) so swapping in
                // staggered params does not reset it.
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
                params.setFullSpan(true);
                view.setLayoutParams(params);
            }
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Fixed items have nothing to bind; only inner positions are passed down, shifted by
            // ITEM_OFFSET.
            if (isAdapterPosition(position)) {
                adapter.onBindViewHolder(holder, position - ITEM_OFFSET);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isAdapterPosition(position)) {
                adapter.onBindViewHolder(holder, position - ITEM_OFFSET, payloads);
            }
        }

        private boolean isAdapterPosition(int position) {
            // The inner range is [2, count + 2); for 3 items that is positions 2, 3 and 4.
            return position >= ITEM_OFFSET && position < adapter.getItemCount() + ITEM_OFFSET;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // 网格里这几项占满一行
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Inner items take one span; the four fixed items take the whole row.
                        return isAdapterPosition(position) ? 1 : gridLayoutManager.getSpanCount();
                    }
                });
            }
        }
    }

    /**
     * The refresh header: a spinner and a line of text that follow the refresh stages.
     */
    private static class RefreshHeaderView extends LinearLayout implements RefreshTrigger {
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * Threshold for the release prompt, set by onStart.
         */
        private int headerHeight;

        RefreshHeaderView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progressBar);
            textView = new TextView(context);
            textView.setPadding((int) (12 * getResources().getDisplayMetrics().density), 0, 0, 0);
            addView(textView);
            // Starts in the idle state, with the spinner hidden and the pull prompt shown.
            onReset();
        }

        @Override
        public void onStart(boolean automatic, int headerHeight, int finalHeight) {
            // Only headerHeight is kept; automatic and finalHeight are not used.
            this.headerHeight = headerHeight;
        }

        @Override
        public void onReset() {
            progressBar.setVisibility(GONE);
            textView.setText("下拉刷新");
        }

        @Override
        public void onMove(boolean isComplete, boolean automatic, int yDiff) {
            // yDiff is the current header height; at or past headerHeight the text switches to the
            // release prompt, and below it back to the pull prompt.
            textView.setText(yDiff >= headerHeight ? "释放立即刷新" : "下拉刷新");
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onRefresh() {
            progressBar.setVisibility(VISIBLE);
            textView.setText("正在刷新...");
        }

        @Override
        public void onComplete() {
            progressBar.setVisibility(GONE);
            textView.setText("刷新完成");
        }
    }
}
