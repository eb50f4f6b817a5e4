// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves.
package com.scwang.smartrefresh.layout.constant;

/**
 * How a header or footer shows: Translate moves the content aside by its height,
 * FixedFront lies over the content without moving it.
 */
public enum SpinnerStyle {
    Translate,
    FixedFront
}
