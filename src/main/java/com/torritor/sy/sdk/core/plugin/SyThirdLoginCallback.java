/*
 * Receives the converted login-page message on success, or the throwable on failure.
 */
package com.torritor.sy.sdk.core.plugin;

import com.torritor.sy.sdk.core.web.login.SyWebThirdLoginMsg;

/**
 * 三方(应用市场)登录信息转换为登录页面信息的回调
 */
public interface SyThirdLoginCallback {

    void loginSuccess(SyWebThirdLoginMsg msg);

    void loginFailure(Throwable t);
}
