/*
 * Config returned by checkThirdSDK; loginType is the only field with a setter, so it is the one
 * field code can override after parsing.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * sdk 配置
 */
public class SdkConfig {

    private String os; // android 时生效
    private Integer loginType; // 登录类型
    /**
     * fullScreen and autoLogin are primitive ints, so a missing key reads as 0, which is not the
     * enabling value 1.
     */
    private int fullScreen; // 1 全屏
    private int autoLogin; // 1 自动登录
    private Integer screenBangs; // 1 刘海屏

    public String getOs() {
        return os;
    }

    public Integer getLoginType() {
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    public int getFullScreen() {
        return fullScreen;
    }

    public int getAutoLogin() {
        return autoLogin;
    }

    public Integer getScreenBangs() {
        return screenBangs;
    }
}
