/*
 * Request body for the anti-addiction check, naming the account, device, role and server. The
 * setters return this, so the whole body is built in one chained expression. With no getters, the
 * fields leave the object only through reflection-based serialization.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 防沉迷检查请求
 */
public class SyAntiAddictionReq {

    private String appKey;
    private Integer userId;
    private String accessToken;
    private String deviceId;
    /**
     * isGuest is held as a String rather than a boolean, so the caller picks its textual form;
     * null leaves it unset.
     */
    private String isGuest;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * extraData is an opaque string stored as given; nothing here builds or checks it.
     */
    private String extraData;

    public SyAntiAddictionReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyAntiAddictionReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyAntiAddictionReq setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SyAntiAddictionReq setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SyAntiAddictionReq setIsGuest(String isGuest) {
        this.isGuest = isGuest;
        return this;
    }

    public SyAntiAddictionReq setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SyAntiAddictionReq setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SyAntiAddictionReq setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public SyAntiAddictionReq setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SyAntiAddictionReq setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }
}
