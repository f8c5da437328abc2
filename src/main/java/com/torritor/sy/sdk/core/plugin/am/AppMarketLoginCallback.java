package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场登录回调
 */
public interface AppMarketLoginCallback {

    /**
     * @param result 登录结果
     * @param info   登录信息, 可能为 null
     */
    void loginResult(LoginResult result, AmLoginInfo info);
}
