package com.calnelor.fashionstore.entity;

/**
 * One-value replies: each request fills only its own field.
 */
public class StringResponse {
    /**
     * 支付宝订单信息
     */
    private String payData;
    /**
     * 运费
     */
    private String freight;
    /**
     * 短链接
     */
    private String short_url;

    public String getPayData() {
        return payData;
    }

    public String getFreight() {
        return freight;
    }

    public String getShort_url() {
        return short_url;
    }
}
