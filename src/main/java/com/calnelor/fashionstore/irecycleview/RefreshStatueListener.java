/*
 * Four refresh-stage notifications; only onRefreshMove carries data, an int offset.
 */
package com.calnelor.fashionstore.irecycleview;

public interface RefreshStatueListener {
    void onRefreshStart();

    void onRefreshRelease();

    void onRefreshMove(int offset);

    void onRefreshComplete();
}
