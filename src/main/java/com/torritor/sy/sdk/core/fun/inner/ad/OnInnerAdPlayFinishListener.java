package com.torritor.sy.sdk.core.fun.inner.ad;

/**
 * 激励广告播放结束的回调
 */
public interface OnInnerAdPlayFinishListener {

    /**
     * @param isReward 是否可以发放奖励
     * @param orderSn  本次广告的订单号
     */
    void onPlayFinish(boolean isReward, String orderSn);
}
