package com.torritor.sy.sdk.core.web.login;

import com.torritor.lib.jsbridge.proxy.SyCallHandler;
import com.torritor.lib.jsbridge.proxy.SyWeb;
import com.torritor.sy.sdk.core.web.SyWebInit;

/**
 * 调用登录页面（页面注册的 handler）
 */
public interface WebViewLoginApi {

    /**
     * 初始化页面：应用、渠道和设备信息
     */
    @SyCallHandler("init")
    SyWeb.Call init(SyWebInit init);

    /**
     * 三方（应用市场）登录成功，由页面完成 SDK 登录
     */
    @SyCallHandler("thirdPartyLogins")
    SyWeb.Call thirdPartyLogins(SyWebThirdLoginMsg msg);

    /**
     * 盒子 / 微信授权的 code（json：type、code）
     */
    @SyCallHandler("thirdClientCode")
    void thirdClientCode(String json);
}
