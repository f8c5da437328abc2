package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.entity.AdResp;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 补报订单接口
 */
public interface AdPatchApi {

    /**
     * 需要补报给 cps 的订单
     */
    @GET("ad/v1/sdk/patch/orders")
    Call<AdResp<AdSDKPayReportResp>> patchOrderList(
            @Query("userId") String userId,
            @Query("channel") String channel,
            @Query("appkey") String appKey
    );
}
