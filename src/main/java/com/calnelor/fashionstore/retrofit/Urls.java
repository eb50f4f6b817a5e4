/*
 * Holds the base URLs and the relative endpoint paths that RetroFitRequestEngine's annotations
 * reference; the paths are compile-time constants because annotation values must be. getUrl picks
 * the base: the system property fashionstore.api when it is set, otherwise BASE_URL_TEST when
 * FashionStoreApplication.isDeBug is true and BASE_URL when it is not. Paths carry no leading
 * slash, so Retrofit resolves them beneath the base URL's path instead of replacing it.
 */
package com.calnelor.fashionstore.retrofit;

import com.calnelor.fashionstore.application.FashionStoreApplication;

public class Urls {
        /**
         * For example, with the property unset and isDeBug true this returns BASE_URL_TEST; with
         * the property set, it returns that value whatever the flag is.
         */
        public static String getUrl() {
            if (FashionStoreApplication.isDeBug) {
                return System.getProperty("fashionstore.api", BASE_URL_TEST);
            } else {
                return System.getProperty("fashionstore.api", BASE_URL);
            }
        }

        /**
         * Both bases end in "/", which Retrofit requires of a base URL; they differ only in
         * scheme.
         */
        public final static String BASE_URL = "https://mallapi.store.example/";
        public final static String BASE_URL_TEST = "http://mallapi.store.example/";
        public final static String RESETPHONE = "resetphone";
        /**
         * Used by getAddresses with GET and by AddAddress with POST; only the HTTP method tells
         * the two requests apart.
         */
        public final static String GETADRESSES = "addresses";//地址
        public final static String EDITADRESSES = "addresses/{address}/edit";//编辑地址
        public final static String DELADDRESS = "addresses/{address}/delete";//删除地址
        public final static String GETCARTLIST = "cartlist";//获取购物车列表
        public final static String ADDTOSHOPPINGCAR = "cart";//添加到购物车
        public final static String SUBFROMSHOPPINGCAR = "cartreduce";//商品减数量
        public final static String REMOVEFROMSHOPPINGCAR = "cartdestroy";//移除购物车商品
        public final static String FREIGHT = "express/price";//运费
        public final static String SUBMITORDERS = "orders/{order_no}/confirmation";//提交订单
        public final static String ORDERS = "orders";//获取订单列表
        public final static String ADDREPLY = "reply/add";//添加评论
        public final static String CANCELORDER = "orders/{order_no}/cancel";//取消订单
        public final static String GETPAYORDERINFO = "orders/{order_no}/payment";//获取订单支付信息
        public final static String GETORDERINFO = "orders/{order_no}";//获取订单信息
        public final static String ORDERSSTATE = "orders/statusNums";//获取订单状态
        public final static String ORDERSERVICES = "orderServices";//获取售后申请列表
        public final static String ORDERPROBLEMS = "orderProblems";//获取常见问题
        /**
         * 获取短链接
         */
        public final static String SHORTURL = "shortUrl";
        /**
         * 第三方授权登录后绑定相关信息
         */
        public final static String BINDSOCIAL = "bindingsocial";

        /**
         * 取消第三方绑定
         */
        public final static String CANCELBINDING = "cancelbinding";
        /**
         * 核对用户是否有手机绑定
         */
        public final static String BINDSTATE = "checkbinding";


        public final static String SOCIALSREGISTER = "socials/authorizations";

        public final static String SOCIALSBINGPHONESETPW = "bindingphone/setpw";

        public final static String SOCIALSBINGPHONE = "bindingphone";

        public final static String RESETPW = "resetpw";

        public final static String CHECKPW = "checkpw";//核对密码

        public final static String UPDATE = "version";

        public final static String EDITUSERINFO = "resetinfo";

        public final static String REDMANVIDEOTYPE = "redmen/videotype";

        public final static String LOGIN = "authorizations";

        public final static String COLLECTPRODUCTS = "product/collect";

        public final static String COLLECTARTICLE = "article/collect";

        public final static String REGISTER = "users";

        public final static String FORGETPW = "forgetpw";

        public final static String CHECKCODE = "checkcode";

        public final static String GETMESSAGECODE = "phone_codes";

        public final static String GETDESIGNERINFO = "designer/getdesignerinfo";

        public final static String PRODUCTLIST = "product/list";

        public final static String GETARTICLELIST = "article/getarticlelist";


        public final static String GETAPPMENULIST = "appmenu/list";


        public final static String USER = "user";

        /**
         * Both message endpoints take uid and token as form fields instead of an Authorization
         * header.
         */
        public final static String MESSAGELIST = "message/list";//获取消息列表

        public final static String MESSAGEDETAIL = "message/detail";//获取消息详情

    /**
     * 下载地址
     */
    public final static String DownloadURL = "https://mallapi.store.example/";

}
