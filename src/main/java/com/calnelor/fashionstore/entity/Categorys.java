/*
 * Home page data grouped into seven blocks, each a list of CategoryInfo: categories, custom
 * videos, ads, products, designers, cms items and videos. Each getter hands back the stored list
 * itself, so changes made through it show up here.
 */
package com.calnelor.fashionstore.entity;

import java.util.List;

/**
 * app菜单栏, one list per block
 */
public class Categorys {
    /**
     * A block that was never set is null, not an empty list, so callers must check it before
     * looping.
     */
    private List<CategoryInfo> category;
    private List<CategoryInfo> custom_video;
    private List<CategoryInfo> ad;
    private List<CategoryInfo> product;
    private List<CategoryInfo> designer;
    private List<CategoryInfo> cms;
    private List<CategoryInfo> video;

    public List<CategoryInfo> getCategory() {
        return category;
    }

    public void setCategory(List<CategoryInfo> category) {
        this.category = category;
    }

    public List<CategoryInfo> getCustom_video() {
        return custom_video;
    }

    public void setCustom_video(List<CategoryInfo> custom_video) {
        this.custom_video = custom_video;
    }

    public List<CategoryInfo> getAd() {
        return ad;
    }

    public void setAd(List<CategoryInfo> ad) {
        this.ad = ad;
    }

    public List<CategoryInfo> getProduct() {
        return product;
    }

    public void setProduct(List<CategoryInfo> product) {
        this.product = product;
    }

    public List<CategoryInfo> getDesigner() {
        return designer;
    }

    public void setDesigner(List<CategoryInfo> designer) {
        this.designer = designer;
    }

    public List<CategoryInfo> getCms() {
        return cms;
    }

    public void setCms(List<CategoryInfo> cms) {
        this.cms = cms;
    }

    public List<CategoryInfo> getVideo() {
        return video;
    }

    public void setVideo(List<CategoryInfo> video) {
        this.video = video;
    }
}
