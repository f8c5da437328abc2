package com.torritor.sy.sdk.core.fun.auth;

/**
 * 注销账号结果回调
 */
public interface CancellationAccountCallback {

    /**
     * @param code 结果码，-1 为未开通此功能
     * @param msg  说明
     */
    void cancellationAccountResult(int code, String msg);
}
