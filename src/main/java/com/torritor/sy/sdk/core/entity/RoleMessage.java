/*
 * Role data the game reports, built with chained setters that each return this. Every field is a
 * reference type, so any value the game does not set stays null.
 */
package com.torritor.sy.sdk.core.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 游戏上报的角色信息；appKey、userId、accessToken 由 SDK 在上报时填入
 */
public class RoleMessage {
    private String appKey;
    /**
     * Integer here, unlike the String userId in RequestParams.
     */
    private Integer userId;
    private String accessToken;
    private String serverId;
    private String serverName;
    // 开服时间
    private Date serverCreatedTime;
    private String roleId;
    private String roleName;
    /**
     * level, turnLevel and vipLevel are boxed Integers, so an unreported level is null, not 0.
     */
    private Integer level;
    // 转生等级
    private Integer turnLevel;
    private Integer vipLevel;
    // 公会
    private String guild;
    // 职业
    private String professionId;
    private String professionName;
    // 游戏币余额
    private BigDecimal money;
    // 战力
    private Long battlePower;
    // 累计充值
    private BigDecimal totalRecharge;

    public String getAppKey() {
        return appKey;
    }

    /**
     * Setters assign the value as given and return this for chaining; nothing is validated.
     */
    public RoleMessage setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public Integer getUserId() {
        return userId;
    }

    public RoleMessage setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public RoleMessage setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public RoleMessage setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleMessage setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public Date getServerCreatedTime() {
        return serverCreatedTime;
    }

    /**
     * The Date is stored by reference, so changing that object afterwards changes this message
     * too.
     */
    public RoleMessage setServerCreatedTime(Date serverCreatedTime) {
        this.serverCreatedTime = serverCreatedTime;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleMessage setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RoleMessage setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public Integer getLevel() {
        return level;
    }

    public RoleMessage setLevel(Integer level) {
        this.level = level;
        return this;
    }

    public Integer getTurnLevel() {
        return turnLevel;
    }

    public RoleMessage setTurnLevel(Integer turnLevel) {
        this.turnLevel = turnLevel;
        return this;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public RoleMessage setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public String getGuild() {
        return guild;
    }

    public RoleMessage setGuild(String guild) {
        this.guild = guild;
        return this;
    }

    public String getProfessionId() {
        return professionId;
    }

    public RoleMessage setProfessionId(String professionId) {
        this.professionId = professionId;
        return this;
    }

    public String getProfessionName() {
        return professionName;
    }

    public RoleMessage setProfessionName(String professionName) {
        this.professionName = professionName;
        return this;
    }

    /**
     * Amounts use BigDecimal, so decimal values keep their exact scale with no binary
     * floating-point rounding.
     */
    public BigDecimal getMoney() {
        return money;
    }

    public RoleMessage setMoney(BigDecimal money) {
        this.money = money;
        return this;
    }

    /**
     * Long, so power values beyond the int range still fit.
     */
    public Long getBattlePower() {
        return battlePower;
    }

    public RoleMessage setBattlePower(Long battlePower) {
        this.battlePower = battlePower;
        return this;
    }

    /**
     * Kept as BigDecimal here, while SySDKConfig handles the server's charge total as a double.
     */
    public BigDecimal getTotalRecharge() {
        return totalRecharge;
    }

    public RoleMessage setTotalRecharge(BigDecimal totalRecharge) {
        this.totalRecharge = totalRecharge;
        return this;
    }
}
