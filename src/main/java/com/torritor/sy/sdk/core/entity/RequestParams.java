/*
 * Mutable parameter bag for a rewarded-ad request. Each setter returns this so calls chain, and
 * every field stays null until it is set.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * 激励广告的请求参数，由游戏填写，userId 由 SDK 在请求前填入
 */
public class RequestParams {
    private String userId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    // 广告位 id
    private String adCodeId;
    // 奖励名称和数量
    private String rewardName;
    /**
     * Boxed, so an unset amount stays null rather than 0.
     */
    private Integer rewardAmount;
    // 游戏方订单号
    private String cpTradeSn;

    public String getUserId() {
        return userId;
    }

    /**
     * Returns this, so a request can be built in one expression, such as new
     * RequestParams().setRoleId(...).setAdCodeId(...).
     */
    public RequestParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RequestParams setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RequestParams setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public RequestParams setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RequestParams setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getAdCodeId() {
        return adCodeId;
    }

    public RequestParams setAdCodeId(String adCodeId) {
        this.adCodeId = adCodeId;
        return this;
    }

    public String getRewardName() {
        return rewardName;
    }

    public RequestParams setRewardName(String rewardName) {
        this.rewardName = rewardName;
        return this;
    }

    public Integer getRewardAmount() {
        return rewardAmount;
    }

    public RequestParams setRewardAmount(Integer rewardAmount) {
        this.rewardAmount = rewardAmount;
        return this;
    }

    public String getCpTradeSn() {
        return cpTradeSn;
    }

    /**
     * Setters store the value as given, with no checks, trimming or defaults.
     */
    public RequestParams setCpTradeSn(String cpTradeSn) {
        this.cpTradeSn = cpTradeSn;
        return this;
    }
}
