/*
 * Order count for one status, with both values kept as strings and only getters.
 */
package com.calnelor.fashionstore.entity;

/**
 * 某一订单状态的订单数
 */
public class OrderStatusNum {
    private String status;
    private String nums;

    public String getStatus() {
        return status;
    }

    public String getNums() {
        return nums;
    }
}
