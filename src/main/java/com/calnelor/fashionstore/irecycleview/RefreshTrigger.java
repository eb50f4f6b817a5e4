package com.calnelor.fashionstore.irecycleview;

/**
 * This interface should be implemented for identify refresh state;
 */
public interface RefreshTrigger {

    /**
     * Once refresh start then invoke this method;
     */
    void onStart(boolean automatic, int headerHeight, int finalHeight);

    /**
     * Once reset then invoke this method;
     */
    void onReset();

    /**
     * Once move then invoke this method;
     * @param yDiff means the head touch point moving distance;
     */
    void onMove(boolean isComplete, boolean automatic, int yDiff);

    /**
     * Once release then invoke this method;
     */
    void onRelease();

    /**
     * The refreshing stage itself, separate from onRelease and onComplete. It takes no arguments,
     * so any sizes it needs must be kept from onStart.
     */
    void onRefresh();

    /**
     * Once complete then invoke this method;
     */
    void onComplete();
}
