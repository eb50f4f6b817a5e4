/*
 * Designer page data: id, profile, name, description, a column title image with its size, a
 * VideoInfo, cover and banner urls, and a list of show entries. Only id, profile and name have
 * setters; the other fields have getters only.
 */
package com.calnelor.fashionstore.entity;

import java.util.List;

/**
 * 设计师详情; also the designer of an ArticleInfo (id, profile, name)
 */
public class DesignerInfo {
    private String id;
    private String profile;
    private String name;
    private String description;
    /**
     * image url of the column title tile; its size comes as numeric strings
     */
    private String column_title;
    /**
     * The size is kept as strings, so using it as a number needs parsing, and Integer.parseInt
     * throws on null or non-numeric text.
     */
    private String column_title_width;
    private String column_title_height;
    private VideoInfo videoinfo;
    private String coverurl;
    private String banner;
    /**
     * Show entries for this designer page; null when unset.
     */
    private List<StartShowContent> ad;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getColumn_title() {
        return column_title;
    }

    public String getColumn_title_width() {
        return column_title_width;
    }

    public String getColumn_title_height() {
        return column_title_height;
    }

    public VideoInfo getVideoinfo() {
        return videoinfo;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public String getBanner() {
        return banner;
    }

    public List<StartShowContent> getAd() {
        return ad;
    }
}
