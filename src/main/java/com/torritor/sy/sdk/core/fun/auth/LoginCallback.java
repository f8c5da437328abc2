package com.torritor.sy.sdk.core.fun.auth;

/**
 * 登录结果回调
 */
public interface LoginCallback {

    /**
     * @param result         登录结果
     * @param authInfo       成功时的用户授权信息，其他情况为 null
     * @param errorMsg       失败、取消时的说明
     * @param isRestartLogin 是否是登出后重新调起的登录
     */
    void loginResult(Result result, AuthInfo authInfo, String errorMsg, boolean isRestartLogin);
}
