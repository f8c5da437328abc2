package com.torritor.sy.sdk.core.fun.auth;

/**
 * 登录结果
 */
public enum Result {
    // 登录成功
    SUCCESS,
    // 登录失败
    FAILURE,
    // 取消登录
    CANCEL,
    // 没有网络
    NOT_NETWORK
}
