/*
 * Binding state for three third-party platforms, each held in its own subclass of Account; the
 * subclasses add nothing, so code can read any of them through Account.
 */
package com.calnelor.fashionstore.entity;

/**
 * 第三方账号绑定状态
 */
public class BindInfo {
    private QqBean qq;
    private WeiboBean weibo;
    private WeixinBean weixin;

    /**
     * A platform that was never set returns null here, not an unbound Account.
     */
    public QqBean getQq() {
        return qq;
    }

    public void setQq(QqBean qq) {
        this.qq = qq;
    }

    public WeiboBean getWeibo() {
        return weibo;
    }

    public void setWeibo(WeiboBean weibo) {
        this.weibo = weibo;
    }

    public WeixinBean getWeixin() {
        return weixin;
    }

    public void setWeixin(WeixinBean weixin) {
        this.weixin = weixin;
    }

    /** One platform's state; the three platforms' beans differ only in name. */
    public static class Account {
        /**
         * "1" = bound
         */
        private String flag;
        private String nickname;

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * These separate empty types give each platform its own class name while sharing Account's
     * fields.
     */
    public static class QqBean extends Account {
    }

    public static class WeiboBean extends Account {
    }

    public static class WeixinBean extends Account {
    }
}
