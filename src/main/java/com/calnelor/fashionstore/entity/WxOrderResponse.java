/*
 * Wraps the WeChat pay parameters, a WxOrderOptions, under the payData field.
 */
package com.calnelor.fashionstore.entity;

import com.calnelor.fashionstore.util.PayHelper.WxOrderOptions;

/**
 * 微信支付信息
 */
public class WxOrderResponse {
    private WxOrderOptions payData;

    public WxOrderOptions getPayData() {
        return payData;
    }
}
