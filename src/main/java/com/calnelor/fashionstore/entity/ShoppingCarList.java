/*
 * Cart contents split into three lists of ProductInfo: items that can be bought, items out of
 * stock and items no longer available. Any list left unset is null, not empty, so callers check it
 * before iterating.
 */
package com.calnelor.fashionstore.entity;

import java.util.List;

/**
 * 购物车列表
 */
public class ShoppingCarList {
    private List<ProductInfo> available;
    private List<ProductInfo> out_of_stock;
    private List<ProductInfo> unavailable;

    public List<ProductInfo> getAvailable() {
        return available;
    }

    public void setAvailable(List<ProductInfo> available) {
        this.available = available;
    }

    public List<ProductInfo> getOut_of_stock() {
        return out_of_stock;
    }

    public void setOut_of_stock(List<ProductInfo> out_of_stock) {
        this.out_of_stock = out_of_stock;
    }

    public List<ProductInfo> getUnavailable() {
        return unavailable;
    }

    public void setUnavailable(List<ProductInfo> unavailable) {
        this.unavailable = unavailable;
    }
}
