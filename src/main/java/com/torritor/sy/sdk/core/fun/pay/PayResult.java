package com.torritor.sy.sdk.core.fun.pay;

/**
 * 支付结果
 */
public enum PayResult {
    // 支付完成
    SUCCESS,
    // 支付失败
    FAILURE,
    // 支付取消
    CANCEL,
    // 未知，以游戏内实际到账为准
    NONE
}
