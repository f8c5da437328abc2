package com.torritor.sy.sdk.core.fun.pay;

/**
 * 支付结果回调
 */
public interface PayResultListener {

    void payResult(PayResult result, String msg);
}
