/*
 * Payment hooks with empty default bodies, so an implementer overrides only what it needs; PayImpl
 * is named as the handler.
 */
package com.torritor.sy.sdk.core.fun.pay;

import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;

/**
 * 支付事件，由 {@link PayImpl} 处理
 */
public interface PayEventCallback {

    /**
     * 开启本地订单轮询
     */
    default void payStartPolling() {
    }

    default void checkYesterdayOrder() {
    }

    /**
     * 收银台下单后保存订单
     */
    default void createOrder(OrderInfo orderInfo) {
    }

    /**
     * 订单支付完成后上报
     */
    default void sendOrderPayFinishUploadReport(String orderSn) {
    }

    /**
     * 标记订单已支付
     */
    default void paySuccessOrder(String orderSn) {
    }
}
