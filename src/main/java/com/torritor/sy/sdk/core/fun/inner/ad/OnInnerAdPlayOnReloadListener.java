/*
 * Play-finish listener that is also told why an ad could not start: no login or no network.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

/**
 * 在播放结束之外，还会收到未能调起广告的原因
 */
public interface OnInnerAdPlayOnReloadListener extends OnInnerAdPlayFinishListener {

    void onFailure(Error error);

    enum Error {
        // 还未登录
        NOT_LOGIN,
        // 没有网络
        NOT_NETWORK
    }
}
