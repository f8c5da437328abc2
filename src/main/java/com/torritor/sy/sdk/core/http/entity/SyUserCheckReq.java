/*
 * Request for the user status check, carrying only the user id through one chained setter.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 用户状态检查请求
 */
public class SyUserCheckReq {

    private Integer userId;

    public SyUserCheckReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }
}
