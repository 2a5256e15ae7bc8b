/*
 * Declares the app's HTTP endpoints as a Retrofit interface for driver status, orders, task
 * exceptions, reimbursements, notifications and the upload token. Each method returns an RxJava 1
 * Observable, so a request is only made once something subscribes to it. Every reply is wrapped in
 * EmResult around the payload type. Form methods send their arguments as url-encoded fields.
 * Methods that take a RequestBody send JSON that the caller has already built.
 */
package com.evterel.common;

import com.evterel.common.entity.BaoxiaoItem;
import com.evterel.common.entity.ExceptionItem;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.RefuseReason;
import com.evterel.common.entity.StatisticsResult;
import com.evterel.component.entity.Employ;
import com.evterel.component.entity.Notifity;
import com.evterel.component.result.EmResult;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Callers get an instance through ApiManager with a base host. Paths here are resolved against
 * that host.
 */
public interface CommApiService {

    @FormUrlEncoded
    @POST("app/driver/onAndOffWork")
    Observable<EmResult<Object>> onOffline(@Field("type") Integer type,
                                           @Field("driverId") Long driverId
    );

    /**
     * Retrofit sends one "urlList" field for each element of the list. The tag argument goes out
     * under the name "type".
     */
    @FormUrlEncoded
    @POST("app/task/uploadTicketImg")
    Observable<EmResult<Object>> uploadTicketImg(@Field("urlList") List<String> urlList,
                                                 @Field("type") Integer tag,
                                                 @Field("orderId") String orderId);

    /**
     * Uses the same PUT path as refuseOrder. The only difference is that refuseOrder also sends a
     * "message" field.
     */
    @FormUrlEncoded
    @PUT("app/order")
    Observable<EmResult<Object>> updateOrderStatus(@Field("orderId") String orderId,
                                                   @Field("flagOld") Integer flagOld,
                                                   @Field("flagNow") Integer flagNow);

    @FormUrlEncoded
    @PUT("app/order")
    Observable<EmResult<Object>> refuseOrder(@Field("orderId") String orderId,
                                             @Field("flagOld") Integer flagOld,
                                             @Field("flagNow") Integer flagNow,
                                             @Field("message") String message);

    /**
     * The whole URL is passed at call time, so this request ignores the fixed path and uses
     * whatever address the caller gives.
     */
    @GET
    Observable<EmResult<String>> qiniuToken(@Url String url);

    @GET("app/workbench")
    Observable<EmResult<StatisticsResult>> getStatistics(@Query("driverId") Long driverId);

    @GET("app/task/getAllData")
    Observable<EmResult<List<ExceptionItem>>> exceptionData();

    /**
     * Field names come from the annotations, so the driverid argument is sent as "driverId".
     */
    @FormUrlEncoded
    @POST("app/driver/changeCurrentStatus")
    Observable<EmResult<Object>> changeZaizhong(@Field("status") Integer status,
                                                @Field("volumeMore") Double volumeMore,
                                                @Field("nuclearWeightMore") Double nuclearWeightMore,
                                                @Field("driverId") Long driverid,
                                                @Field("commonLoadNumMore") Double commonLoadNumMore
    );

    /**
     * Both headers are fixed. The body must already be a serialized JSON RequestBody.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("app/task")
    Observable<EmResult<Object>> postException(@Body RequestBody body);

    @GET("app/task/detail")
    Observable<EmResult<HyOrder>> orderDetail(@Query("orderId") String orderId
    );


    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("app/order/modifyAddr")
    Observable<EmResult<Object>> postPosition(@Body RequestBody body);

    /**
     * Query keys come from the annotations, not the parameter names. The first argument is sent as
     * "pageSize" and the second as "pageNum".
     */
    @GET("app/task")
    Observable<EmResult<List<HyOrder>>> myTask(@Query("pageSize") Integer page,
                                               @Query("pageNum") Integer pageSize,
                                               @Query("flag") int flag,
                                               @Query("userId") long userId);

    //获取报销项列表
    @GET("app/reimburse/list")
    Observable<EmResult<List<BaoxiaoItem>>> getBaoxiaoList(@Query("page") int page,
                                                            @Query("size") int size);

    //获取报销详情
    @GET("app/reimburse/detail")
    Observable<EmResult<BaoxiaoItem>> baoxiaoDetail(@Query("reimburseId") Long reimburseId);

    //撤销报销
    @FormUrlEncoded
    @POST("app/reimburse/reimburse")
    Observable<EmResult<Object>> chexiaoBaoxiao(@Field("reimburseId") Long reimburseId);

    //添加报销
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("app/reimburse/add")
    Observable<EmResult<Object>> addBaoxiao(@Body RequestBody body);

    /**
     * Returns the driver's Employ record for the given id.
     */
    @GET("app/driver/getDriverCarInfo")
    Observable<EmResult<Employ>> getEmploy(@Query("driverId") Long driverId);

    /**
     * 根据手机号分页查询通知
     */
    @GET("app/notify/driver")
    Observable<EmResult<List<Notifity>>> getNotify(
                                                    @Query("page") int page,
                                                    @Query("size") int pageSize,
                                                    @Query("phone") String phone);

    /**
     * Takes no parameters and returns the full list of RefuseReason entries.
     */
    @GET("app/order/refusalReason")
    Observable<EmResult<List<RefuseReason>>> getRefuseReason();

}
