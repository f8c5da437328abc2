package com.torritor.sy.sdk.core.fun.inner.ad;

import com.torritor.sy.sdk.core.http.SyResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 内置激励广告接口（sy 服务端）
 */
public interface InnerAdApi {

    /**
     * 播放前检查并下单，status：1 可播放，2 今日次数已达上限，3 充值已达标可直接领取
     */
    @POST("sdk/v1/inner-ad/begin")
    Call<SyResp<SyInnerAdResp>> pangolinBegin(@Body SyInnerAdReq req);
}
