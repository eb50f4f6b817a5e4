package com.calnelor.fashionstore.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries the order form fields in an Intent extra.
 */
public class MapIntent implements Serializable {
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
