/*
 * One show entry on a designer page: picture, title, link and an int type that reads 0 when unset,
 * with getters only.
 */
package com.calnelor.fashionstore.entity;

/**
 * 设计师页的一个秀场入口
 */
public class StartShowContent {
    private String picture;
    private String title;
    private String href;
    private int type;

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    public int getType() {
        return type;
    }
}
