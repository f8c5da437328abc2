/*
 * Carries the parameters for fetching the activity display configuration; every setter returns
 * this, so a request is built in one chained expression, and with no getters the fields can leave
 * the object only through reflection-based serialization.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 活动配置请求
 */
public class SyActivityShowReq {

    private String appKey;
    private Integer userId;
    /**
     * Kept as plain text in the yyyy-MM-dd form noted beside it; nothing here parses or checks it,
     * so the caller must format it.
     */
    private String serverCreatedAt; // 开服日期 yyyy-MM-dd
    private Integer level;
    private String roleId;
    private String showFlashId; // 已展示过的闪屏 id
    private String clickSumId;

    public SyActivityShowReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyActivityShowReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyActivityShowReq setServerCreatedAt(String serverCreatedAt) {
        this.serverCreatedAt = serverCreatedAt;
        return this;
    }

    public SyActivityShowReq setLevel(Integer level) {
        this.level = level;
        return this;
    }

    public SyActivityShowReq setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SyActivityShowReq setShowFlashId(String showFlashId) {
        this.showFlashId = showFlashId;
        return this;
    }

    public SyActivityShowReq setClickSumId(String clickSumId) {
        this.clickSumId = clickSumId;
        return this;
    }
}
