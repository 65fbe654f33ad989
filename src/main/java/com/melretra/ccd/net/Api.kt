/*
 * Declares the app's Retrofit HTTP endpoints for accounts, user profile, avatar upload, membership
 * products, download statistics, orders, payment and the pay switch. Each call returns an RxJava
 * Observable of a response bean. With Retrofit's RxJava adapter, nothing is sent until that
 * Observable is subscribed. Paths are relative, so the host comes from the base URL the Retrofit
 * builder is given. The order endpoints return OrderBean, PayBean and OrderVipBean in turn.
 * queryOrder and queryVip share the OrderVipBean response type, so one parser serves both.
 */
package com.melretra.ccd.net

import com.melretra.ccd.beans.BaseBean
import com.melretra.ccd.beans.CodeBean
import com.melretra.ccd.beans.InfoBean
import com.melretra.ccd.beans.LoginBean
import com.melretra.ccd.beans.OrderBean
import com.melretra.ccd.beans.OrderVipBean
import com.melretra.ccd.beans.PayBean
import com.melretra.ccd.beans.ProductBean
import com.melretra.ccd.beans.SwitchBean

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface Api {
    /**
     * 注册
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("register")
    fun register(@Body body: RequestBody?): Observable<BaseBean>

    /**
     * 忘记密码
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("forget/pwd")
    fun forget(@Body body: RequestBody?): Observable<BaseBean>

    /**
     * 登录
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("login")
    fun login(@Body body: RequestBody?): Observable<LoginBean>

    /**
     * 获取验证码
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("send/code")
    fun getCode(@Body body: RequestBody?): Observable<CodeBean>

    /**
     * 退出登录
     */
    @POST("logout")
    fun logOut(@Header("Authorization") token: String): Observable<BaseBean>

    /**
     * 注销登录
     */
    @POST("logoff")
    fun signOut(@Header("Authorization") token: String): Observable<BaseBean>

    /**
     * 用户信息
     */
    @GET("userinfo")
    fun getInfo(@Header("Authorization") token: String): Observable<InfoBean>

    /**
     * 修改个人信息
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @PUT("userinfo")
    fun setInfo(
        @Header("Authorization") token: String,
        @Body body: RequestBody?
    ): Observable<BaseBean>

    /**
     * 上传头像
     */
    @Multipart
    @POST("upload/local/image")
    fun uploadHead(
        @Header("Authorization") token: String,
        @Part part: MultipartBody.Part?
    ): Observable<BaseBean>

    /**
     * 会员商品列表
     */
    @GET("goods")
    fun product(
        @Query("app_id") app_id: String?,
        @Query("page") page: String?
    ): Observable<ProductBean>

    /**
     * 统计添加
     */
    @POST("downloadCount")
    fun addStatistics(@Body body: RequestBody?): Observable<BaseBean>

    /**
     * 会员状态查询
     */
    @GET("user/checkVipStatus")
    fun queryVip(
        @Query("app_id") app_id: String?,
        @Query("uuid") uuid: String?
    ): Observable<OrderVipBean>

    /**
     * 创建订单
     */
    @POST("order")
    fun toPayOrder(@Body body: RequestBody?): Observable<OrderBean>

    /**
     * 开始支付
     */
    @POST("pay")
    fun toPay(@Body body: RequestBody?): Observable<PayBean>

    /**
     * 查询支付状态
     */
    @POST("order/checkPayStatus")
    fun queryOrder(@Body body: RequestBody?): Observable<OrderVipBean>

    /**
     * 支付开关
     */
    @GET("paySwitch/show")
    fun getSwitch(@Query("app_id") app_id: String?): Observable<SwitchBean>
}
