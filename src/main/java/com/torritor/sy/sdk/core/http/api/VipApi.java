/*
 * Retrofit interface with one POST call: its JSON body is a SyVipCheckReq, and its reply is a bare
 * SyVipResp, not the SyResp wrapper.
 */
package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.entity.SyVipCheckReq;
import com.torritor.sy.sdk.core.http.entity.SyVipResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * vip 接口，code 1 为 vip
 */
public interface VipApi {

    @POST("sdk/v1/vip/check")
    Call<SyVipResp> checkVip(@Body SyVipCheckReq req);
}
