/*
 * Serializable holder for an app-market login result: openId, token, extra JSON text and an error
 * message. Each setter returns this, so the fields can be filled in one chain, as in new
 * AmLoginInfo().setOpenId(id).setToken(t).
 */
package com.torritor.sy.sdk.core.plugin.am;

import java.io.Serializable;

/**
 * 应用市场登录结果信息
 */
public class AmLoginInfo implements Serializable {

    /**
     * 应用市场的用户id
     */
    private String openId;
    /**
     * 应用市场的登录凭证
     */
    private String token;
    /**
     * 其他数据（json）
     */
    private String extra;
    /**
     * 失败信息
     */
    private String errorMsg;

    public String getOpenId() {
        return openId;
    }

    public AmLoginInfo setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public String getToken() {
        return token;
    }

    public AmLoginInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public AmLoginInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Setting errorMsg leaves openId, token and extra as they were; nothing here clears them.
     */
    public AmLoginInfo setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }
}
