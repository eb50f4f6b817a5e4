/*
 * Declares a single no-argument callback, onLoadMore, with no state or return value.
 */
package com.calnelor.fashionstore.irecycleview;

/**
 * 更多数据加载接口回调
 *
 */
public interface OnLoadMoreListener {
    public void onLoadMore();
}
