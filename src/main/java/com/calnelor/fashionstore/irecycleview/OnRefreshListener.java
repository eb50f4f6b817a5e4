/*
 * Declares a single no-argument callback, onRefresh, with no state or return value.
 */
package com.calnelor.fashionstore.irecycleview;

public interface OnRefreshListener {

    void onRefresh();
}
