/*
 * Reports a purchase outcome as a Result value plus a free-text message.
 */
package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场内购结果
 */
public interface ThirdPayResultListener {

    void payResult(Result result, String message);

    enum Result {
        SUCCESS,
        FAILURE,
        CANCEL,
        NONE
    }
}
