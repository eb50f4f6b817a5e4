/*
 * Serializable record of a user signed in through a third-party platform, holding ids, a token and
 * profile fields. access_token, gender and user_id have setters only, so they are written here but
 * no getter in this class reads them back.
 */
package com.calnelor.fashionstore.entity;

import java.io.Serializable;

/**
 * 第三方授权用户信息
 */
public class AuthorUser implements Serializable {
    private String nickname;
    private String open_id;
    /**
     * Not transient, so the token is written out with the rest of the object whenever it is
     * serialized.
     */
    private String access_token;
    private String avatar;
    private String gender;
    private String user_id;
    private String union_id;
    /**
     * qq, weibo or weixin
     */
    private String type;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
