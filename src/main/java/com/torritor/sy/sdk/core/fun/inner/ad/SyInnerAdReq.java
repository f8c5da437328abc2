/*
 * Request body for the pre-play ad check sent through InnerAdApi. Fields are written only through
 * fluent setters; none are checked here, and unset ones stay null.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

/**
 * 激励广告播放前检查的请求
 */
public class SyInnerAdReq {
    private String appKey;
    private String userId;
    private String roleId;
    private String roleName;
    // 区服 id
    private String serverNum;
    private String serverName;
    // 广告位 id
    private String locationId;
    private String channelId;
    // 游戏方订单号
    private String cpTradeSn;
    // 广告插件类型
    private Integer type;

    /**
     * Each setter returns this, so the request is built in one chain and passed straight to
     * pangolinBegin.
     */
    public SyInnerAdReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyInnerAdReq setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SyInnerAdReq setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SyInnerAdReq setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SyInnerAdReq setServerNum(String serverNum) {
        this.serverNum = serverNum;
        return this;
    }

    public SyInnerAdReq setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SyInnerAdReq setLocationId(String locationId) {
        this.locationId = locationId;
        return this;
    }

    public SyInnerAdReq setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public SyInnerAdReq setCpTradeSn(String cpTradeSn) {
        this.cpTradeSn = cpTradeSn;
        return this;
    }

    /**
     * Integer, so an unset type stays null rather than 0.
     */
    public SyInnerAdReq setType(Integer type) {
        this.type = type;
        return this;
    }
}
