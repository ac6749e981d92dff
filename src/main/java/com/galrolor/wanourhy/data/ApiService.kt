/*
 * Declares the shop's HTTP endpoints for Retrofit, which generates the implementation; each method
 * returns an RxJava Observable of a response entity, and with Retrofit's RxJava adapter the
 * request runs only once that Observable is subscribed. Paths are relative and resolve against the
 * Retrofit base URL. Form posts use @FormUrlEncoded with @Field or @FieldMap, file and image
 * uploads use @Multipart with @PartMap of RequestBody, and reads use @GET with @Query.
 */
package com.galrolor.wanourhy.data

import com.galrolor.wanourhy.entity.AddressBean
import com.galrolor.wanourhy.entity.AreaBeanResponse
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.CategoryListResponse
import com.galrolor.wanourhy.entity.ChatBeanResponse
import com.galrolor.wanourhy.entity.ChatPersonResponse
import com.galrolor.wanourhy.entity.CommentBean
import com.galrolor.wanourhy.entity.CommodityEntity
import com.galrolor.wanourhy.entity.CouponListBean
import com.galrolor.wanourhy.entity.CouponListBeanResponse
import com.galrolor.wanourhy.entity.DealerListBean
import com.galrolor.wanourhy.entity.FavoriteBeanResponse
import com.galrolor.wanourhy.entity.GoodsBean
import com.galrolor.wanourhy.entity.HotKwResponse
import com.galrolor.wanourhy.entity.InvoiceOrderResponse
import com.galrolor.wanourhy.entity.MyCouponBean
import com.galrolor.wanourhy.entity.MySonResponse
import com.galrolor.wanourhy.entity.NavEntity
import com.galrolor.wanourhy.entity.OrderInfoResponse
import com.galrolor.wanourhy.entity.OrderListBeanResponse
import com.galrolor.wanourhy.entity.PersonBeanResponse
import com.galrolor.wanourhy.entity.PictureBean
import com.galrolor.wanourhy.entity.ProductResponse
import com.galrolor.wanourhy.entity.RecommendEntity
import com.galrolor.wanourhy.entity.ShopCarResponse
import com.galrolor.wanourhy.entity.ShoppingCategoryResponse
import com.galrolor.wanourhy.entity.UserEntity
import com.galrolor.wanourhy.entity.XiaoFeiResponse

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Without this, Kotlin compiles types such as Map<String, Any> to Java wildcard types, which
 * Retrofit rejects for parameters, so every map-taking method would fail when the proxy is
 * created.
 */
@JvmSuppressWildcards
interface ApiService {

    /**
     * All three values travel as form fields in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("addons/xshop/vendor/register")
    fun register(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("password1") password1: String
    ): Observable<UserEntity>

    @FormUrlEncoded
    @POST("addons/xshop/vendor/login")
    fun login(@Field("username") username: String, @Field("password") password: String): Observable<UserEntity>

    @POST("addons/xshop/product/getHomeProducts")
    fun getHomeProducts(): Observable<RecommendEntity>

    @GET(" addons/xshop/category/index")
    fun category(): Observable<ShoppingCategoryResponse>

    @GET("addons/xshop/product/getList")
    fun list(
        @Query("cat_id") cat_id: Int? = 0,
        @Query("sort") sort: Int? = 0,
        @Query("priceOrder") priceOrder: Int? = 1,
        @Query("page") page: Int? = 1
    ): Observable<ProductResponse>


    /**
     * Uses the same endpoint as list but sends only kw and cat_id, so sort, priceOrder and page
     * are not sent at all.
     */
    @GET("addons/xshop/product/getList")
    fun listSearch(
        @Query("kw") kw: String? = "",
        @Query("cat_id") cat_id: Int? = 0
    ): Observable<ProductResponse>

    @FormUrlEncoded
    @POST("addons/xshop/nav/index")
    fun getNav(@Field("nav_type")nav_type:Int): Observable<NavEntity>

    @POST("addons/xshop/product/getSpecialProducts")
    fun getSpecialProducts(): Observable<CommodityEntity>

    @POST("addons/xshop/product/getQiangGou")
    fun getQiangGou(): Observable<CommodityEntity>

    @POST("addons/xshop/product/getMiaosha")
    fun getMiaosha(): Observable<CommodityEntity>

    /**
     * The id goes into the query string, e.g. getIndex(5) requests product/index?id=5.
     */
    @GET("addons/xshop/product/index")
    fun getIndex(@Query("id") id: Int): Observable<GoodsBean>

    @GET("addons/xshop/user/index")
    fun getGetUserInfo(): Observable<PersonBeanResponse>

    @GET("addons/xshop/user/getAddress")
    fun getGetAddress(): Observable<AddressBean>

    @GET("addons/xshop/area/index1")
    fun getGetArea(): Observable<AreaBeanResponse>

    /**
     * Each map entry becomes one form field, with its value converted by toString; Retrofit throws
     * IllegalArgumentException if the map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("addons/xshop/user/editAddress")
    fun editAddress(@FieldMap map: Map<String, Any>): Observable<BaseRequestBean>

    @GET("addons/xshop/cart/index")
    fun getGetShopCar(): Observable<ShopCarResponse>

    /**
     * Each map key becomes the name of one multipart part, and its RequestBody is sent as that
     * part's content.
     */
    @Multipart
    @POST("addons/xshop/user/multiupload")
    fun multiupload(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): Observable<PictureBean>

    /**
     * The values must be Int here, unlike the Map<String, Any> taken by the other FieldMap
     * methods.
     */
    @FormUrlEncoded
    @POST("addons/xshop/product/favorite")
    fun favorite(@FieldMap maps: Map<String, Int>): Observable<BaseRequestBean>


    @FormUrlEncoded
    @POST("addons/xshop/cart/delete")
    fun deleteShopCar(@FieldMap map: Map<String,String>): Observable<BaseRequestBean>

    @FormUrlEncoded
    @POST("addons/xshop/cart/add")
    fun addShopCar(@FieldMap maps: Map<String,Any>): Observable<BaseRequestBean>

    /**
     * Sends one SKU and its new quantity as two separate form fields.
     */
    @FormUrlEncoded
    @POST("addons/xshop/cart/edit")
    fun editShopCarNumber(@Field("sku_id") sku_id:Int ,
                          @Field("quantity")quantity:Int
    ) :Observable<BaseRequestBean>


    /**
     * All ids go in one string field, so the caller must join them before calling.
     */
    @FormUrlEncoded
    @POST("addons/xshop/cart/updateStatus")
    fun updateStatus(@Field("ids") ids: String): Observable<BaseRequestBean>

    /**
     * Like editAddress, the whole order is passed as a field map, so the caller chooses the field
     * names.
     */
    @FormUrlEncoded
    @POST("addons/xshop/order/add")
    fun submitOrder(@FieldMap map: Map<String, Any>): Observable<BaseDataBean>

    @FormUrlEncoded
    @POST("addons/xshop/user/binding")
    fun binding(@Field("pid") pid: String): Observable<BaseDataBean>

    /**
     * The coupon endpoints sit under the xshopcoupon path rather than xshop.
     */
    @GET("addons/xshopcoupon/coupon/getlist")
    fun getCouponList(): Observable<CouponListBean>

    @GET(" addons/xshopcoupon/coupon/index")
    fun getMyCouponList(): Observable<MyCouponBean>

    /**
     * Shares its endpoint with the usableCoupon overload that takes a map; the two are told apart
     * only by parameter type and return different entities.
     */
    @FormUrlEncoded
    @POST("addons/xshopcoupon/coupon/usableCoupon")
    fun usableCoupon(@Field("id") id: Int): Observable<BaseDataBean>

    @FormUrlEncoded
    @POST("addons/xshopcoupon/coupon/addCoupon")
    fun addCoupon(@Field("id") id: Int): Observable<BaseDataBean>


    @FormUrlEncoded
    @POST("addons/xshopcoupon/coupon/getProductCoupon")
    fun getProductCoupon(@Field("id") id: Int): Observable<CouponListBean>


    /**
     * The argument is named id but is sent as the state query parameter.
     */
    @GET("addons/xshop/order/index")
    fun getOrderList(@Query("state") id: Int): Observable<OrderListBeanResponse>

    /**
     * The argument is sent as order_sn, e.g. orderInfo("A1") requests order/info?order_sn=A1.
     */
    @GET("addons/xshop/order/info")
    fun orderInfo(@Query("order_sn") id: String): Observable<OrderInfoResponse>


    @GET("addons/xshop/user/category")
    fun getCategory(): Observable<CategoryListResponse>

    @FormUrlEncoded
    @POST("addons/xshop/user/editInfo")
    fun editInfo(@FieldMap maps: Map<String, Any>): Observable<BaseDataBean>

    /**
     * All three values are strings, so numeric pay types must be converted by the caller.
     */
    @FormUrlEncoded
    @POST("addons/xshop/pay/index")
    fun pay(@Field("order_sn") order_sn: String,
            @Field("pay_type") pay_type: String,
            @Field("pay_method") pay_method: String
    ): Observable<BaseDataBean>


    @Multipart
    @POST("addons/xshop/user/apply")
    fun apply(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): Observable<BaseDataBean>


    @GET("addons/xshop/user/favorite")
    fun getFavoriteList(): Observable<FavoriteBeanResponse>


    @GET("addons/xshop/order/dealer_list")
    fun getDealerList(): Observable<DealerListBean>

    @POST("addons/xshop/user/msg_list")
    fun msgList(): Observable<CommentBean>


    @GET("addons/xshop/Product/getHotKw")
    fun getHotKw(): Observable<HotKwResponse>


    @FormUrlEncoded
    @POST("addons/xshop/user/submit_msg")
    fun submitMsg(
            @Field("msg") content: String? = "",
            @Field("image") image: String? = "",
            @Field("video") video: String? = "",
            @Field("video_cover") video_cover: String? = "",
            @Field("is_top") is_top: String? = ""
    ): Observable<BaseRequestBean>


    @GET("addons/xshop/user/im")
    fun getIm(): Observable<ChatBeanResponse>

    /**
     * type defaults to 1 for text; images go to the same endpoint through imSendPhoto as multipart
     * parts.
     */
    @FormUrlEncoded
    @POST("addons/xshop/user/im_send")
    fun imSend(@Field("content") content:String, @Field("type") type: Int = 1): Observable<BaseRequestBean>

    @Multipart
    @POST("addons/xshop/user/im_send")
    fun imSendPhoto(
            @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): Observable<BaseRequestBean>


    /**
     * Reads the myson_list endpoint for the given user_id.
     */
    @GET("addons/xshop/user/myson_list")
    fun consumptionList(@Query("user_id") user_id: String): Observable<XiaoFeiResponse>

    @GET("addons/xshop/user/admin_im_list")
    fun getAdminImList(): Observable<ChatPersonResponse>

    /**
     * Returns a ChatBeanResponse, the same type as getIm, but for the user_id given.
     */
    @FormUrlEncoded
    @POST("addons/xshop/user/admin_im_text")
    fun adminImText(@Field("user_id") user_id: String): Observable<ChatBeanResponse>

    @FormUrlEncoded
    @POST("addons/xshop/user/admin_im_status")
    fun adminImStatus(@Field("user_id") user_id: String): Observable<BaseRequestBean>

    /**
     * The admin counterpart of imSend: it names the target user, and type again defaults to 1.
     */
    @FormUrlEncoded
    @POST("addons/xshop/user/admin_im_send")
    fun adminImSend(@Field("user_id") user_id: String, @Field("content") content: String, @Field("type") type: Int = 1): Observable<BaseRequestBean>

    @Multipart
    @POST("addons/xshop/user/admin_im_send")
    fun adminImSendPhoto(
            @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): Observable<BaseRequestBean>

    /**
     * A GET that sends the id as a query parameter, so the id appears in the URL.
     */
    @GET("addons/xshop/user/del_msg")
    fun delMsg(@Query("id") id: String = ""): Observable<BaseDataBean>

    /**
     * The argument named look_num is sent as the pihao query parameter.
     */
    @GET("addons/xshop/user/look_num")
    fun lookNum(@Query("pihao") look_num: String = ""): Observable<BaseDataBean>

    @POST("addons/xshop/user/kaipiao_add")
    @FormUrlEncoded
    fun kaipiaoAdd(@FieldMap maps: Map<String, Any>): Observable<BaseDataBean>

    @GET("addons/xshop/user/kaipiao_order_list")
    fun getKaipiaoOrderList(): Observable<InvoiceOrderResponse>

    @GET("addons/xshop/user/my_son")
    fun getMySon(): Observable<MySonResponse>

    /**
     * The map overload of usableCoupon, with fields the caller chooses; it parses the reply as
     * CouponListBeanResponse instead of BaseDataBean.
     */
    @POST("addons/xshopcoupon/coupon/usableCoupon")
    @FormUrlEncoded
    fun usableCoupon(@FieldMap maps: Map<String, Any>): Observable<CouponListBeanResponse>

    /**
     * cancelOrder, receiveOrder and delOrder each post only the order_sn form field, to different
     * endpoints.
     */
    @FormUrlEncoded
    @POST("addons/xshop/order/cancel")
    fun cancelOrder(@Field("order_sn")orderId:  String): Observable<BaseDataBean>

    @FormUrlEncoded
    @POST("addons/xshop/order/receive")
    fun receiveOrder(@Field("order_sn")orderId:  String): Observable<BaseDataBean>

    @FormUrlEncoded
    @POST("addons/xshop/order/del")
    fun delOrder(@Field("order_sn")orderId:  String): Observable<BaseDataBean>

}
