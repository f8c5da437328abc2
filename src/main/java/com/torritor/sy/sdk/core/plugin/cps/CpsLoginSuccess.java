/*
 * Serializable bean of what CPS plugins receive after a login: user id, access token, session id,
 * imei and oaid. Every field starts as null and is filled through a setter. userId is a boxed
 * Integer, so an unset id stays null rather than 0.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import java.io.Serializable;

/**
 * 登录成功上报给 Cps 的信息
 */
public class CpsLoginSuccess implements Serializable {

    private Integer userId;
    private String accessToken;
    private String sessionId;
    private String imei;
    private String oaid;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
