/*
 * Read-only result of the pre-play check; status is an Integer and may be null, so test it with a
 * null check or equals.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

/**
 * 激励广告播放前检查的结果
 */
public class SyInnerAdResp {
    // 1 可播放，2 今日次数已达上限，3 充值已达标
    private Integer status;
    // 本次广告的订单号
    private String orderSn;

    public Integer getStatus() {
        return status;
    }

    public String getOrderSn() {
        return orderSn;
    }
}
