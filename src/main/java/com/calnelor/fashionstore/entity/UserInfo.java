/*
 * Signed-in user's profile: id, nickname, avatar, phone, a flag and the session token, all strings
 * with getters and setters. Unlike AuthorUser it isn't Serializable, so it can't be put in an
 * Intent as a Serializable extra or written with Java object streams.
 */
package com.calnelor.fashionstore.entity;

/**
 * 用户信息
 */
public class UserInfo {
    private String id;
    private String nickname;
    private String avatar;
    private String phone;
    private String flag;
    /**
     * set on the client, not by the server
     */
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
