package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.entity.AdReportCheckMessage;
import com.torritor.sy.sdk.core.http.entity.AdResp;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 广告（媒体上报）接口，表单提交，返回 {@link AdResp}，code 0 为成功
 */
public interface AdApi {

    /**
     * 检查本次能否上报媒体
     */
    @FormUrlEncoded
    @POST("ad/v1/sdk/report/check")
    Call<AdResp<AdReportCheckMessage>> sdkReportCheck(
            @Field("checkType") int checkType,
            @Field("appKey") String appKey,
            @Field("reportNames") String reportNames,
            @Field("channelId") String channelId,
            @Field("imei") String imei,
            @Field("oaid") String oaid,
            @Field("userId") String userId,
            @Field("price") BigDecimal price,
            @Field("orderSn") String orderSn
    );

    /**
     * 广告日志上报，sign = md5(盐值 + stamp)
     */
    @FormUrlEncoded
    @POST("ad/v1/sdk/log")
    Call<AdResp<String>> sdkLog(
            @Field("type") Integer type,
            @Field("sdkChannel") Integer sdkChannel,
            @Field("stamp") long stamp,
            @Field("imei") String imei,
            @Field("oaid") String oaid,
            @Field("channelId") String channelId,
            @Field("userId") Integer userId,
            @Field("orderSn") String orderSn,
            @Field("content") String content,
            @Field("userUuid") String userUuid,
            @Field("sign") String sign
    );
}
