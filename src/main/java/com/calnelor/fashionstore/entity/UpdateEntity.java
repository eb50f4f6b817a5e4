/*
 * Serializable update notice with an update_type code, version, package size, explanation text and
 * download url. update_type is the only field with a setter, and as an int it reads 0 when never
 * set.
 */
package com.calnelor.fashionstore.entity;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateEntity implements Serializable {
    /**
     * 0 or 1: an update is offered; 2: none
     */
    private int update_type;
    private String version;
    private String package_size;
    private String explain;
    private String url;

    public int getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(int update_type) {
        this.update_type = update_type;
    }

    public String getVersion() {
        return version;
    }

    public String getPackage_size() {
        return package_size;
    }

    public String getExplain() {
        return explain;
    }

    public String getUrl() {
        return url;
    }
}
