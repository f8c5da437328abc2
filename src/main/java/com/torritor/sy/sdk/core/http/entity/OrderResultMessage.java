/*
 * payStatus is boxed, so a missing value is null rather than 0.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 订单支付状态
 */
public class OrderResultMessage {

    private String orderSn;
    private Integer payStatus; // 1 已支付

    public Integer getPayStatus() {
        return payStatus;
    }
}
