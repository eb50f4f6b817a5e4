package com.calnelor.fashionstore.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享参数, from the page's getShareData() result. Every value is "" until parsed.
 */
public class YKAdShareParameter {
    private String url = "";
    private String title = "";
    private String image = "";
    private String content = "";

    /**
     * Reads url, title, image and content from a JSON object; a missing key gives "", and a
     * result that is no object (e.g. "null") leaves every value as it was.
     */
    public void parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            url = object.optString("url");
            title = object.optString("title");
            image = object.optString("image");
            content = object.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }
}
