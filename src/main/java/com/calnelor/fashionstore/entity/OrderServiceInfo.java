/*
 * Serializable after-sale request: order number, numeric status string, a type description, and
 * the order wrapped in OrderBean. It is read-only here, and it has to be Serializable because
 * OrderInfo embeds it.
 */
package com.calnelor.fashionstore.entity;

import java.io.Serializable;

/**
 * 售后申请
 */
public class OrderServiceInfo implements Serializable {
    private String order_no;
    /**
     * numeric string
     */
    private String status;
    private String type_info;
    private OrderBean order;

    public String getOrder_no() {
        return order_no;
    }

    public String getStatus() {
        return status;
    }

    public String getType_info() {
        return type_info;
    }

    public OrderBean getOrder() {
        return order;
    }

    public static class OrderBean implements Serializable {
        private OrderInfo data;

        public OrderInfo getData() {
            return data;
        }
    }
}
