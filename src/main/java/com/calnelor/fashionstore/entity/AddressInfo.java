/*
 * Serializable delivery address with province, city, district, street line, contact name and
 * phone, and a default flag, all strings with getters and setters. It has to stay Serializable
 * because OrderInfo holds one and is itself Serializable, and Java serialization of an order fails
 * on any non-Serializable field it reaches.
 */
package com.calnelor.fashionstore.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressInfo implements Serializable {
    /**
     * The id and flag are strings like every field here; nothing in this class parses or checks
     * them.
     */
    private String id;
    private String province;
    private String city;
    private String district;
    private String address;
    private String contact_name;
    private String contact_phone;
    /**
     * "1" marks the default address
     */
    private String is_default;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
