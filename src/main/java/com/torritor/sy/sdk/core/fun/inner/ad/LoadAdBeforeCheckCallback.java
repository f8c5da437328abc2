/*
 * Receives the activity, the request params and the server order number once the pre-play check
 * allows the ad.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import android.app.Activity;

import com.torritor.sy.sdk.core.entity.RequestParams;

/**
 * 播放前服务端检查通过（status 1）的回调
 */
public interface LoadAdBeforeCheckCallback {

    void checkResult(Activity activity, RequestParams params, String orderSn);
}
