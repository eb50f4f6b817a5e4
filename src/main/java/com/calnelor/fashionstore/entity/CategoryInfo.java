/*
 * One tile or tab of the menu or home page: title, image, link kind, selection flag, href, and a
 * nested InfoBean for the linked designer or page. url_type is an int and reads 0 when not set, so
 * a 0 can't be told apart from a missing value; isdefault is a string.
 */
package com.calnelor.fashionstore.entity;

/**
 * app菜单栏/首页的一项
 */
public class CategoryInfo {
    private String title;
    /**
     * link kind; -10 is the client's own "more designers" tile
     */
    private int url_type;
    /**
     * "1" marks the selected tab
     */
    private String isdefault;
    /**
     * Width and height may be 0, so sizing from them needs a guard against division by zero.
     */
    private ImageInfo images;
    private String href;
    /**
     * May be null, and only some of InfoBean's fields apply to a given entry; the others stay null
     * or 0.
     */
    private InfoBean info;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUrl_type() {
        return url_type;
    }

    public void setUrl_type(int url_type) {
        this.url_type = url_type;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public ImageInfo getImages() {
        return images;
    }

    public void setImages(ImageInfo images) {
        this.images = images;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * The linked designer (profile, name) or page (url, type, created_at).
     */
    public static class InfoBean {
        private String profile;
        private String name;
        private String url;
        /**
         * Reads 0 when unset, like url_type.
         */
        private int type;
        /**
         * Unparsed date string.
         */
        private String created_at;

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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
