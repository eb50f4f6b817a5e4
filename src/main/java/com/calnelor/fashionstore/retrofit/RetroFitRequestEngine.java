/*
 * Describes the shop's HTTP API as a Retrofit service: each abstract method becomes one request
 * whose relative path is a Urls constant, resolved against the base URL of whichever Retrofit
 * instance creates the implementation. Annotations decide where each argument travels: @Query into
 * the URL, @Field or @FieldMap into a form body, @Path into a {placeholder}, @Header into a
 * header, and @Body as the whole body. Every method returns an unstarted Call of BaseEntity, the
 * envelope that RetroFitUtil unwraps into meta and data. Endpoints that act for a user take the
 * Authorization value as an argument, so callers supply it on each call.
 */
package com.calnelor.fashionstore.retrofit;

import com.calnelor.fashionstore.entity.AddressInfo;
import com.calnelor.fashionstore.entity.ArticleInfo;
import com.calnelor.fashionstore.entity.BindInfo;
import com.calnelor.fashionstore.entity.Categorys;
import com.calnelor.fashionstore.entity.DesignerInfo;
import com.calnelor.fashionstore.entity.Message;
import com.calnelor.fashionstore.entity.OrderInfo;
import com.calnelor.fashionstore.entity.OrderServiceInfo;
import com.calnelor.fashionstore.entity.OrderStatusNum;
import com.calnelor.fashionstore.entity.ProductInfo;
import com.calnelor.fashionstore.entity.RedMenTagInfo;
import com.calnelor.fashionstore.entity.ShoppingCarList;
import com.calnelor.fashionstore.entity.StringResponse;
import com.calnelor.fashionstore.entity.UpdateEntity;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.entity.WxOrderResponse;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetroFitRequestEngine {
    /**
     * 获取app菜单栏
     *
     * @param type
     * @return
     */
    @GET(Urls.GETAPPMENULIST)
    Call<BaseEntity<Categorys>> getMenuList(@Query("type") String type);

    /**
     * 每日速递或者主页文章列表
     *
     * @param type            文章类型
     * @param page            分页
     * @param is_red          是否仅红人
     * @param red_men_type_id 搜索的分类
     * @return
     */
    @GET(Urls.GETARTICLELIST)
    Call<BaseEntity<List<ArticleInfo>>> getDailyNews(@Query("type") String type, @Query("page") String page, @Query("is_red") String is_red
            , @Query("red_men_video_type_id") String red_men_type_id);

    /**
     * 获取设计师商品列表
     *
     * @param designer_id
     * @param name
     * @param product_category_id
     * @param orderby
     * @param product_block_id
     * @param page
     * @param size
     * @return
     */
    @GET(Urls.PRODUCTLIST)
    Call<BaseEntity<List<ProductInfo>>> getProductList(@Query("designer_id") String designer_id, @Query("name") String name, @Query("product_category_id") String product_category_id
            , @Query("orderby") String orderby, @Query("product_block_id") String product_block_id, @Query("page") String page, @Query("size") String size);

    /**
     * 获取设计师详情
     *
     * @param designer_id
     * @return
     */
    @GET(Urls.GETDESIGNERINFO)
    Call<BaseEntity<DesignerInfo>> getDesignerInfo(@Query("designer_id") String designer_id);

    /**
     * 重置手机号
     *
     * @param authorization
     * @param phone
     * @param code
     * @return
     */
    @FormUrlEncoded
    @POST(Urls.RESETPHONE)
    Call<BaseEntity<String>> resetPhone(@Header("Authorization") String authorization, @Field("phone") String phone, @Field("code") String code);

    /**
     * 用户登陆
     *
     * @param phone
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST(Urls.LOGIN)
    Call<BaseEntity<UserInfo>> login(@Field("phone") String phone, @Field("password") String password);


    /**
     * 获取用户详情
     *
     * @param authorization
     * @return
     */
    @GET(Urls.USER)
    Call<BaseEntity<UserInfo>> getUserInfo(@Header("Authorization") String authorization);

    /**
     * 发送短信
     *
     * @param phone
     * @return
     */
    @FormUrlEncoded
    @POST(Urls.GETMESSAGECODE)
    Call<BaseEntity<String>> getMessageCode(@Field("phone") String phone);

    /**
     * 验证验证码
     *
     * @param phone
     * @param phone_code
     * @return
     */
    @FormUrlEncoded
    @POST(Urls.CHECKCODE)
    Call<BaseEntity<String>> checkCode(@Field("phone") String phone, @Field("phone_code") String phone_code);

    /**
     * 修改密码
     *
     * @param phone
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST(Urls.FORGETPW)
    Call<BaseEntity<String>> checkCodeAndResetPsw(@Field("phone") String phone, @Field("code") String code);

    /**
     * 注册
     *
     * @param phone
     * @param nickName
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST(Urls.REGISTER)
    Call<BaseEntity<UserInfo>> register(@Field("phone") String phone, @Field("nickname") String nickName, @Field("password") String password);

    /**
     * 收藏的商品列表
     *
     * @param authorization
     * @param page
     * @return
     */
    @POST(Urls.COLLECTPRODUCTS)
    Call<BaseEntity<List<ProductInfo>>> getCollectProducts(@Header("Authorization") String authorization, @Query("page") String page);

    /**
     * 收藏相关文章列表
     *
     * @param authorization
     * @param type
     * @param page
     * @return
     */
    @POST(Urls.COLLECTARTICLE)
    Call<BaseEntity<List<ArticleInfo>>> getCollectArticle(@Header("Authorization") String authorization, @Query("type") String type, @Query("page") String page);

    /**
     * 修改密码
     *
     * @param authorization
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST(Urls.RESETPW)
    Call<BaseEntity<String>> resetPsw(@Header("Authorization") String authorization, @Field("password") String password, @Field("newpassword") String newpassword);

    /**
     * Takes no arguments and sends no Authorization header, so nothing from the caller shapes this
     * request; the data comes back as a list of RedMenTagInfo. Some paths are reused and differ by
     * verb or reply type instead: GETADRESSES lists by GET and adds by POST, and ORDERS and
     * ORDERSERVICES do the same. getPayOrderInfo and getWXOrderInfo send identical requests and
     * differ only in the type the reply is parsed into.
     */
    @GET(Urls.REDMANVIDEOTYPE)
    Call<BaseEntity<List<RedMenTagInfo>>> getRedmenTags();

    /**
     * Both arguments become query parameters on GET version. For example, type=a and version=3
     * give version?type=a&version=3, and a null argument drops its parameter instead of sending an
     * empty one. The reply's data is parsed into an UpdateEntity.
     */
    @GET(Urls.UPDATE)
    Call<BaseEntity<UpdateEntity>> updateCheck(@Query("type") String type, @Query("version") String version);

    @POST(Urls.EDITUSERINFO)
    Call<BaseEntity<String>> updateUserInfo(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * 核对是否有手机绑定
     *
     * @param authorization
     * @return
     */
    @POST(Urls.BINDSTATE)
    Call<BaseEntity<BindInfo>> getBindState(@Header("Authorization") String authorization);

    /**
     * 第三方用户登陆
     *
     * @param type
     * @param open_id
     * @param union_id
     * @param nickname
     * @param avatar
     * @param from_site
     * @return
     */

    @FormUrlEncoded
    @POST(Urls.SOCIALSREGISTER)
    Call<BaseEntity<UserInfo>> socialLogin(@Field("type") String type, @Field("open_id") String open_id, @Field("union_id") String union_id
            , @Field("nickname") String nickname, @Field("avatar") String avatar, @Field("from_site") String from_site);

    /**
     * 绑定相关第三方信息
     *
     * @param authorization
     * @param type
     * @param open_id
     * @param nickname
     * @param avatar
     * @param from_site
     * @return
     */

    @FormUrlEncoded
    @POST(Urls.BINDSOCIAL)
    Call<BaseEntity<String>> bindSocial(@Header("Authorization") String authorization, @Field("type") String type, @Field("open_id") String open_id,
                                        @Field("nickname") String nickname, @Field("avatar") String avatar, @Field("from_site") String from_site);

    /**
     * Carries one form field, password, plus the Authorization header; no phone number or social
     * id travels in this request. The reply's data is read as a String, so the listener gets that
     * String or null.
     */
    @FormUrlEncoded
    @POST(Urls.SOCIALSBINGPHONESETPW)
    /**
     * 绑定手机时重新设置密码
     */
    Call<BaseEntity<String>> socialBindphonesetPw(@Header("Authorization") String authorization, @Field("password") String password);


    /**
     * Unlike socialBindphonesetPw, this call sends no Authorization header: the account is
     * described entirely by the five form fields type, open_id, nickname, avatar and phone, and a
     * null field is left out of the body. The reply's data is a UserInfo, and when its meta holds
     * an access_token, RetroFitUtil stores that token.
     */
    @FormUrlEncoded
    @POST(Urls.SOCIALSBINGPHONE)
    /**
     * 绑定手机
     */
    Call<BaseEntity<UserInfo>> socialBindphone(@Field("type") String type, @Field("open_id") String open_id, @Field("nickname") String nickname
            , @Field("avatar") String avatar, @Field("phone") String phone);


    /**
     * Form POST carrying only the Authorization header and the type field; the reply's data is
     * read as a String.
     */
    @FormUrlEncoded
    @POST(Urls.CANCELBINDING)
    /**
     * 取消绑定相关类型
     */
    Call<BaseEntity<String>> unBindWithType(@Header("Authorization") String authorization, @Field("type") String type);

    /**
     * 获取短链接
     */
    @FormUrlEncoded
    @POST(Urls.SHORTURL)
    Call<BaseEntity<StringResponse>> getShortUrl(@Field("long_url") String long_url);

    /**
     * 获取地址列表
     */
    @GET(Urls.GETADRESSES)
    Call<BaseEntity<List<AddressInfo>>> getAddresses(@Header("Authorization") String authorization);

    /**
     * 添加地址
     */
    @FormUrlEncoded
    @POST(Urls.GETADRESSES)
    Call<BaseEntity<AddressInfo>> AddAddress(@Header("Authorization") String authorization, @Field("province") String province, @Field("city") String city,
                                            @Field("district") String district, @Field("address") String address, @Field("contact_name") String contact_name,
                                            @Field("contact_phone") String contact_phone, @Field("is_default") String is_default);

    /**
     * 编辑地址
     */
    @FormUrlEncoded
    @POST(Urls.EDITADRESSES)
    Call<BaseEntity<AddressInfo>> EditAddress(@Header("Authorization") String authorization, @Path("address") String address_id, @Field("province") String province,
                                             @Field("city") String city,
                                             @Field("district") String district, @Field("address") String address, @Field("contact_name") String contact_name,
                                             @Field("contact_phone") String contact_phone, @Field("is_default") String is_default);

    /**
     * 删除地址
     */
    @POST(Urls.DELADDRESS)
    Call<BaseEntity<String>> DeleteAddress(@Header("Authorization") String authorization, @Path("address") String address_id);

    /**
     * 获取购物车列表
     */
    @POST(Urls.GETCARTLIST)
    Call<BaseEntity<ShoppingCarList>> getShoppingCarList(@Header("Authorization") String authorization);

    /**
     * 添加商品到购物车
     */
    @FormUrlEncoded
    @POST(Urls.ADDTOSHOPPINGCAR)
    Call<BaseEntity<String>> addToShoppingCar(@Header("Authorization") String authorization, @Field("sku_id") String sku_id);

    /**
     * 商品数量-1
     */
    @FormUrlEncoded
    @POST(Urls.SUBFROMSHOPPINGCAR)
    Call<BaseEntity<String>> subFromShoppingCar(@Header("Authorization") String authorization, @Field("sku_id") String sku_id);

    /**
     * 移除购物车
     */
    @FormUrlEncoded
    @POST(Urls.REMOVEFROMSHOPPINGCAR)
    Call<BaseEntity<String>> removeFromShoppingCar(@Header("Authorization") String authorization, @Field("sku_id_str") String sku_id);

    /**
     * 运费获取
     */
    @GET(Urls.FREIGHT)
    Call<BaseEntity<StringResponse>> getFreight(@Header("Authorization") String authorization,@Query("shop_id")String shop_id, @Query("province") String province);

    /**
     * 触发提交订单
     */
    @FormUrlEncoded
    @POST(Urls.SUBMITORDERS)
    Call<BaseEntity<OrderInfo>> SubmitOrder(@Header("Authorization") String authorization,@Path("order_no")String order_no, @Field("address_id") String address_id);

    /**
     * 订单列表
     */
    @GET(Urls.ORDERS)
    Call<BaseEntity<List<OrderInfo>>> getOrders(@Header("Authorization")String authorization,@Query("status")String status,@Query("include")String include,@Query("page")String page);

    /**
     * 添加评论
     */
    @FormUrlEncoded
    @POST(Urls.ADDREPLY)
    Call<BaseEntity<String>> addReply(@Header("Authorization") String authorization, @Field("article_id") String article_id,@Field("content")String content);

    /**
     * 取消订单
     */
    @POST(Urls.CANCELORDER)
    Call<BaseEntity<String>> cancelOrderInfo(@Header("Authorization") String authorization,@Path("order_no")String order_no);

    /**
     * 获取订单支付信息
     */
    @FormUrlEncoded
    @POST(Urls.GETPAYORDERINFO)
    Call<BaseEntity<StringResponse>> getPayOrderInfo(@Header("Authorization") String authorization,@Path("order_no")String order_no,@Field("pay_type") String pay_type);

    /**
     * 获取微信支付信息
     */
    @FormUrlEncoded
    @POST(Urls.GETPAYORDERINFO)
    Call<BaseEntity<WxOrderResponse>> getWXOrderInfo(@Header("Authorization") String authorization,@Path("order_no")String order_no,@Field("pay_type") String pay_type);

    /**
     * 核对密码
     */
    @FormUrlEncoded
    @POST(Urls.CHECKPW)
    Call<BaseEntity<String>> checkPsw(@Header("Authorization") String authorization,@Field("password") String password);

    /**
     * 获取消息列表
     */
    @FormUrlEncoded
    @POST(Urls.MESSAGELIST)
    Call<BaseEntity<List<Message>>> getMessageList(@Field("uid")String uid, @Field("token")String token);

    /**
     * 获取消息详情
     */
    @FormUrlEncoded
    @POST(Urls.MESSAGEDETAIL)
    Call<BaseEntity<List<Message>>> getMessageDetail(@Field("uid")String uid,@Field("token")String token,@Field("accept_uid")String accept_uid,@Field("flag")String flag,@Field("message_id")String message_id);

    /**
     * 获取订单详情
     */
    @GET(Urls.GETORDERINFO)
    Call<BaseEntity<OrderInfo>> getOrderInfo(@Header("Authorization") String authorization, @Path("order_no") String order_no, @Query("include") String include);

    /**
     * 获取订单状态
     */
    @GET(Urls.ORDERSSTATE)
    Call<BaseEntity<List<OrderStatusNum>>> getOrderStatus(@Header("Authorization") String authorization);

    /**
     * 提交售后申请
     */
    @FormUrlEncoded
    @POST(Urls.ORDERSERVICES)
    Call<BaseEntity<OrderServiceInfo>> addOrderService(@Header("Authorization") String authorization, @Field("order_no") String order_no, @Field("type") int type, @Field("reason_type") int reason_type, @Field("phone") String phone, @Field("description") String description);

    /**
     * 获取售后申请列表
     */
    @GET(Urls.ORDERSERVICES)
    Call<BaseEntity<List<OrderServiceInfo>>> getOrderServiceList(@Header("Authorization") String authorization, @Query("page") String page, @Query("include") String include);

    /**
     * 获取售后表单的问题列表
     */
    @GET(Urls.ORDERPROBLEMS)
    Call<BaseEntity<List<String>>> getOrderProblems(@Header("Authorization") String authorization);

    /**
     * 获取订单信息
     */
    @FormUrlEncoded
    @POST(Urls.ORDERS)
    Call<BaseEntity<OrderInfo>> getOrder(@Header("Authorization") String authorization, @FieldMap Map<String,String> params,@Field("include") String include);
}
