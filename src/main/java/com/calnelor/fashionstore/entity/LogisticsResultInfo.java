/*
 * One tracking entry with a time string and its description text, read-only with getters and no
 * setters.
 */
package com.calnelor.fashionstore.entity;

import java.io.Serializable;

/**
 * 物流跟踪的一条记录
 */
public class LogisticsResultInfo implements Serializable {
    private String time;
    private String context;

    public String getTime() {
        return time;
    }

    public String getContext() {
        return context;
    }
}
