/*
 * Report body sent when role information changes, such as a level-up. It gathers the account
 * credentials, server and role identity, role progress, device and network details, and version
 * strings. Every setter returns this, so one chained expression fills it. With no getters, the
 * values leave the object only through reflection-based serialization.
 */
package com.torritor.sy.sdk.core.http.entity;

import java.math.BigDecimal;

/**
 * 角色信息变化（升级）上报
 */
public class SyUpdateReportReq {

    private Integer userId;
    private String appKey;
    private String accessToken;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * roleLevel and vipLevel are boxed Integers, so a null leaves them unset rather than reading
     * as 0.
     */
    private Integer roleLevel;
    private Integer vipLevel;
    private String guild;
    /**
     * money is a BigDecimal, so amounts keep their exact decimal digits; for example 0.10 stays
     * 0.10 instead of a binary double approximation.
     */
    private BigDecimal money;
    private String deviceId;
    /**
     * A second device identifier kept alongside deviceId; both are free text stored as given.
     */
    private String deviceIdSecond;
    private String deviceType;
    private String network;
    /**
     * deviceTime is a primitive long, so unlike the boxed fields it is never null and stays 0 when
     * setDeviceTime is not called; pass milliseconds, for example System.currentTimeMillis().
     */
    private long deviceTime; // 毫秒
    private String gameVersion;
    private String appkeyVersionCode;
    private String extraData;

    public SyUpdateReportReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyUpdateReportReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyUpdateReportReq setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SyUpdateReportReq setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public SyUpdateReportReq setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SyUpdateReportReq setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SyUpdateReportReq setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SyUpdateReportReq setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public SyUpdateReportReq setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public SyUpdateReportReq setGuild(String guild) {
        this.guild = guild;
        return this;
    }

    public SyUpdateReportReq setMoney(BigDecimal money) {
        this.money = money;
        return this;
    }

    public SyUpdateReportReq setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SyUpdateReportReq setDeviceIdSecond(String deviceIdSecond) {
        this.deviceIdSecond = deviceIdSecond;
        return this;
    }

    public SyUpdateReportReq setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public SyUpdateReportReq setNetwork(String network) {
        this.network = network;
        return this;
    }

    public SyUpdateReportReq setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
        return this;
    }

    public SyUpdateReportReq setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        return this;
    }

    public SyUpdateReportReq setAppkeyVersionCode(String appkeyVersionCode) {
        this.appkeyVersionCode = appkeyVersionCode;
        return this;
    }

    public SyUpdateReportReq setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }
}
