/*
 * Product as shown in lists and the cart: id, name, price, image, link, sale status and, for cart
 * rows, sku, stock, quantity and shop. Every value except the image is a string with a getter and
 * a setter. editNums_in_cart is the only method that computes anything.
 */
package com.calnelor.fashionstore.entity;

/**
 * 商品; the sku, store and cart fields come with the cart lists
 */
public class ProductInfo {
    private String id;
    private String name;
    /**
     * Price kept as a string; nothing in this class parses it.
     */
    private String selling_price;
    private ImageInfo images;
    private String url;
    /**
     * "1": open external_links instead of url
     */
    private String is_external_links;
    private String external_links;
    /**
     * "1" = on sale
     */
    private String status;
    private String sku_id;
    private String sku_data;
    /**
     * Stock and cart quantity are both strings that nothing in this class compares, so a cart
     * count here can exceed store.
     */
    private String store;
    private String nums_in_cart;
    private String shop_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(String selling_price) {
        this.selling_price = selling_price;
    }

    public ImageInfo getImages() {
        return images;
    }

    public void setImages(ImageInfo images) {
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIs_external_links() {
        return is_external_links;
    }

    public void setIs_external_links(String is_external_links) {
        this.is_external_links = is_external_links;
    }

    public String getExternal_links() {
        return external_links;
    }

    public void setExternal_links(String external_links) {
        this.external_links = external_links;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getSku_data() {
        return sku_data;
    }

    public void setSku_data(String sku_data) {
        this.sku_data = sku_data;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getNums_in_cart() {
        return nums_in_cart;
    }

    public void setNums_in_cart(String nums_in_cart) {
        this.nums_in_cart = nums_in_cart;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    /**
     * Adds one to nums_in_cart, or takes one off when isadd is false.
     */
    public void editNums_in_cart(boolean isadd) {
        // Parses nums_in_cart, adds or subtracts one and stores the result as a string, so "2"
        // becomes "3" or "1". A null or non-numeric count throws NumberFormatException, and there
        // is no floor, so "0" minus one gives "-1".
        nums_in_cart = String.valueOf(Integer.parseInt(nums_in_cart) + (isadd ? 1 : -1));
    }
}
