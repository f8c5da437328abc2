/*
 * Carries one role's data for a third-party page, built by chained setters that each store a value
 * and return this, so a whole entity fills in one expression. There are no getters: the page sees
 * the values only through serialization by field name, as the third-page test finds
 * serverCreatedAt in the script evaluated on the page. Numeric fields are boxed, so a value that
 * is never set stays null rather than 0.
 */
package com.torritor.sy.sdk.core.web.third;

import java.math.BigDecimal;
import java.util.List;

/**
 * 传给三方页面的角色信息（sendRoleMessage）
 */
public class SyWebRoleEntity {

    private Integer userId;
    private String roleId;
    private String roleName;
    private String level;
    private Integer turnLevel;
    private Integer vipLevel;
    private String guild;
    private String serverId;
    private String serverName;
    /**
     * A preformatted string, not a Date; the third-page test expects the output of
     * Utils.date(created).format() here.
     */
    private String serverCreatedAt;
    private Long battlePower;
    /**
     * BigDecimal keeps the recharge amount exact rather than rounding it as a double would.
     */
    private BigDecimal totalRecharge;
    /**
     * 已展示过的闪屏活动id
     */
    private List<String> showFlashId;

    public SyWebRoleEntity setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyWebRoleEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SyWebRoleEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SyWebRoleEntity setLevel(String level) {
        this.level = level;
        return this;
    }

    public SyWebRoleEntity setTurnLevel(Integer turnLevel) {
        this.turnLevel = turnLevel;
        return this;
    }

    public SyWebRoleEntity setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public SyWebRoleEntity setGuild(String guild) {
        this.guild = guild;
        return this;
    }

    public SyWebRoleEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public SyWebRoleEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SyWebRoleEntity setServerCreatedAt(String serverCreatedAt) {
        this.serverCreatedAt = serverCreatedAt;
        return this;
    }

    public SyWebRoleEntity setBattlePower(Long battlePower) {
        this.battlePower = battlePower;
        return this;
    }

    public SyWebRoleEntity setTotalRecharge(BigDecimal totalRecharge) {
        this.totalRecharge = totalRecharge;
        return this;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up in this entity.
     */
    public SyWebRoleEntity setShowFlashId(List<String> showFlashId) {
        this.showFlashId = showFlashId;
        return this;
    }
}
