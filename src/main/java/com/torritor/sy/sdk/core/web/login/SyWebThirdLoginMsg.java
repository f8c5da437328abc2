/*
 * Message passed to the login page's thirdPartyLogins call, built with chained setters that each
 * return this, for example new SyWebThirdLoginMsg().setPlatform(p).setOpenId(id).setToken(t).
 * Unset fields stay null, and extra is kept as a string without being parsed here.
 */
package com.torritor.sy.sdk.core.web.login;

/**
 * 三方（应用市场）登录成功后交给登录页面的信息（thirdPartyLogins）
 */
public class SyWebThirdLoginMsg {

    /**
     * 三方平台
     */
    private String platform;
    /**
     * 三方平台的用户id
     */
    private String openId;
    /**
     * 三方平台的登录凭证
     */
    private String token;
    /**
     * 其他数据（json）
     */
    private String extra;

    public String getPlatform() {
        return platform;
    }

    public SyWebThirdLoginMsg setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getOpenId() {
        return openId;
    }

    public SyWebThirdLoginMsg setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public String getToken() {
        return token;
    }

    public SyWebThirdLoginMsg setToken(String token) {
        this.token = token;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public SyWebThirdLoginMsg setExtra(String extra) {
        this.extra = extra;
        return this;
    }
}
