/*
 * Carries a single play-URL string, read through its getter.
 */
package com.calnelor.fashionstore.entity;

/**
 * 视频
 */
public class VideoInfo {
    private String playurl;

    public String getPlayurl() {
        return playurl;
    }
}
