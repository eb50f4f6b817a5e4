/*
 * A video category tag: an int id that reads 0 when unset and a display name, each with a getter
 * and a setter.
 */
package com.calnelor.fashionstore.entity;

/**
 * 红人视频分类
 */
public class RedMenTagInfo {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
