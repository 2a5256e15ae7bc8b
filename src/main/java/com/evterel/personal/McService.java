/*
 * Declares the Retrofit endpoints for password requests, login, personal-center records and
 * queries, notices, invite data, bounty and the on/off-work switch. Each method returns an RxJava
 * 1 Observable wrapping an EmResult, and no request is sent until it is subscribed. Callers such
 * as ChangePswActivity obtain the service from ApiManager, unwrap the result and pick schedulers
 * themselves.
 */
package com.evterel.personal;

import com.evterel.component.entity.Notifity;
import com.evterel.component.result.EmResult;
import com.evterel.personal.entity.RechargeRecord;
import com.evterel.personal.entity.ShareRecordInfo;
import com.evterel.personal.entity.TixianRecord;
import com.evterel.personal.entity.TixianRule;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface McService {
    /**
     * Per Retrofit's URL rules, a path starting with a slash resolves from the host root of the
     * base URL, while a path without one resolves relative to the base URL's own path. Both styles
     * appear in this interface, and they reach the same place only when the base URL has no path.
     */
    @GET("/app/password/create")
    Observable<EmResult<Object>> getHyCode(@Query("enterpriseId") String enterpriseId, @Query("phone") String phone, @Query("imgCode") String imgCode, @Query("type") String type);

    @GET("/app/password")
    Observable<EmResult<Object>> verifyCode(@Query("enterpriseId") String enterpriseId, @Query("phone") String phone, @Query("verifyCode") String verifyCode, @Query("type") String type);

    /**
     * FormUrlEncoded methods send their Field values as an application/x-www-form-urlencoded
     * request body rather than in the query string.
     */
    @FormUrlEncoded
    @POST("/app/password")
    Observable<EmResult<Object>> changePsw(@Field("phone") String phone, @Field("password") String psw, @Field("confirmPassword") String pswConfirm, @Field("enterpriseId") String enterpriseId);

    /**
     * Shares its path and parameters with tixianRecord. The two differ only in the type value the
     * caller sends and the element type the response list is parsed into.
     */
    @FormUrlEncoded
    @POST("app/personalCenter/record")
    Observable<EmResult<List<RechargeRecord>>> rechargeRecord(@Field("page") Integer page, @Field("size") Integer size, @Field("driverId") Long driverId, @Field("type") Integer type);

    @FormUrlEncoded
    @POST("/auth/login")
    Observable<EmResult<Object>> login(@Field("username") String username, @Field("password") String password, @Field("enterpriseId") String enterpriseId, @Field("project") String project, @Field("type") String type, @Field("device") String device, @Field("udid") String udid);

    @FormUrlEncoded
    @POST("app/personalCenter/record")
    Observable<EmResult<List<TixianRecord>>> tixianRecord(@Field("page") Integer page, @Field("size") Integer size, @Field("driverId") Long driverId, @Field("type") Integer type);


    @GET("app/personalCenter")
    Observable<EmResult<Double>> queryBalance();

    @GET("app/personalCenter/withdrawRestrict")
    Observable<EmResult<TixianRule>> tixianRules();

    @FormUrlEncoded
    @POST("app/personalCenter")
    Observable<EmResult<Object>> tixian(@Field("amount") Double amount, @Field("bank") String bank, @Field("bankNo") String bankNo, @Field("bankUsername") String bankUsername, @Field("type") Integer type);

    /**
     * page and size are primitive ints here, so they always carry a value, unlike the boxed
     * Integer and Long parameters elsewhere, which callers can pass as null.
     */
    @GET("app/notify/driver")
    Observable<EmResult<List<Notifity>>> getNotify(@Query("page") int page, @Query("size") int size, @Query("phone") String phone);

    @GET("app/personalCenter/invite")
    Observable<EmResult<Object>> shareInfo(@Query("driverId") Long driverId);

    @GET("app/personalCenter/inviteRecord")
    Observable<EmResult<List<ShareRecordInfo>>> inviteRecord(@Query("driverId") Long driverId);

    @GET("app/personalCenter/bounty")
    Observable<EmResult<Double>> bounty(@Query("driverId") Long driverId);

    @FormUrlEncoded
    @POST("app/notify/upNoticeSendFlag")
    Observable<EmResult<Object>> readOne(@Field("id") Long id,@Field("statusEnum") String statusEnum);

    @FormUrlEncoded
    @POST("app/driver/onAndOffWork")
    Observable<EmResult<Object>> onOffline(@Field("type") Integer type, @Field("driverId") Long id);
}
