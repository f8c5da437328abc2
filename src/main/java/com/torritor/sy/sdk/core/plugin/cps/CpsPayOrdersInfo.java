/*
 * Immutable wrapper that hands a placed order's OrderInfo to CPS plugins, keeping the reference
 * exactly as passed in.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;

/**
 * 下单后交给 Cps 的订单信息
 */
public class CpsPayOrdersInfo {

    private final OrderInfo orderInfo;

    public CpsPayOrdersInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }
}
