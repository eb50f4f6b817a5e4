/*
 * Article or video entry with an image, title, subtitle, date string, link and an int page type.
 * It also carries an optional author, given either as a RedMenBean (name, avatar) or as a
 * DesignerInfo. Each field has a getter and a setter.
 */
package com.calnelor.fashionstore.entity;

/**
 * 文章/视频
 */
public class ArticleInfo {
    private String image;
    private String title;
    private String subtitle;
    /**
     * Creation time kept as an unparsed string.
     */
    private String created_at;
    private String url;
    /**
     * page type handed to ProductAndArticleInfoActivity; 3 is a video
     */
    private int type;
    /**
     * Either author object may be null when the entry has none; no accessor here checks which one
     * is set.
     */
    private RedMenBean red_men;
    private DesignerInfo designer;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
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

    public RedMenBean getRed_men() {
        return red_men;
    }

    public void setRed_men(RedMenBean red_men) {
        this.red_men = red_men;
    }

    public DesignerInfo getDesigner() {
        return designer;
    }

    public void setDesigner(DesignerInfo designer) {
        this.designer = designer;
    }

    /**
     * Nested author form with only a name and an avatar url, lighter than DesignerInfo.
     */
    public static class RedMenBean {
        private String name;
        private String avatar;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
