/*
 * Contract of the built-in rewarded-ad plugin: register a load-result listener, initialize with an
 * Application or an Activity, report the ad SDK type used for orders, preload, play a rewarded
 * video tied to an order number, and show a debug view.
 */
package com.torritor.sy.sdk.core.plugin.inner.ad;

import android.app.Activity;
import android.app.Application;

import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.fun.inner.ad.OnInnerAdPlayFinishListener;
import com.torritor.sy.sdk.core.listener.CallbackListener;

/**
 * 内置广告插件
 */
public interface InnerAdPlugin {

    /**
     * @param listener 广告加载结果, 参数为订单号
     */
    void registerAdLoadResultListener(CallbackListener<String> listener);

    void init(Application application);

    void init(Activity activity);

    boolean isInit();

    /**
     * @return 广告 SDK 类型, 请求下单时上传
     */
    Integer sdkTypeId();

    void preload(Activity activity, RequestParams params, String orderSn);

    void loadRewardAdVideo(Activity activity, RequestParams params, String orderSn, OnInnerAdPlayFinishListener listener);

    void showDebugView(Activity activity);
}
