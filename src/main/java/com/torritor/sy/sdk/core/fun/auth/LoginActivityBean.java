/*
 * Carries a login page's launch options and, on the way back, its outcome. Being Serializable, it
 * can travel inside an Intent or Bundle. Setters return this so a request can be built in one
 * chained expression. isSilentLogin and isRestartLogin are derived from loginMode and not stored.
 */
package com.torritor.sy.sdk.core.fun.auth;

import com.torritor.sy.sdk.core.web.login.SyUserInfo;

import java.io.Serializable;

/**
 * 登录页面的启动参数，也是登录页面回传的结果
 */
public class LoginActivityBean implements Serializable {

    /**
     * Defaults to NORMAL, so a bean built without setLoginMode is neither a silent nor a restart
     * login.
     */
    private LoginMode loginMode = LoginMode.NORMAL;
    // 是否是盒子（或微信）一键登录，此时加载 url
    private boolean boxOneKeyLogin = false;
    private String url;
    // 失败、取消时的说明
    private String message;
    // 登录成功的用户
    private SyUserInfo syUserInfo;
    // 三方（应用市场）登录信息
    private Serializable requestBean;

    public LoginMode getLoginMode() {
        return loginMode;
    }

    public LoginActivityBean setLoginMode(LoginMode loginMode) {
        this.loginMode = loginMode;
        return this;
    }

    /**
     * True only for SILENT_LOGIN. NO_CONTAINER_LOGIN and NO_CALLBACK count as neither silent nor
     * restart.
     */
    public boolean isSilentLogin() {
        return loginMode == LoginMode.SILENT_LOGIN;
    }

    public boolean isRestartLogin() {
        return loginMode == LoginMode.RESTART;
    }

    public boolean getBoxOneKeyLogin() {
        return boxOneKeyLogin;
    }

    public LoginActivityBean setBoxOneKeyLogin(boolean boxOneKeyLogin) {
        this.boxOneKeyLogin = boxOneKeyLogin;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public LoginActivityBean setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public LoginActivityBean setMessage(String message) {
        this.message = message;
        return this;
    }

    public SyUserInfo getSyUserInfo() {
        return syUserInfo;
    }

    public LoginActivityBean setSyUserInfo(SyUserInfo syUserInfo) {
        this.syUserInfo = syUserInfo;
        return this;
    }

    public Serializable getRequestBean() {
        return requestBean;
    }

    public LoginActivityBean setRequestBean(Serializable requestBean) {
        this.requestBean = requestBean;
        return this;
    }

    /**
     * Only NORMAL, SILENT_LOGIN and RESTART are tested inside this class; other code reads the
     * remaining modes through getLoginMode.
     */
    public enum LoginMode {
        // 普通登录
        NORMAL,
        // 静默登录
        SILENT_LOGIN,
        // 登出后重新登录
        RESTART,
        // 三方已登录，无界面登录
        NO_CONTAINER_LOGIN,
        // 三方接管登录，本次不回调
        NO_CALLBACK
    }
}
