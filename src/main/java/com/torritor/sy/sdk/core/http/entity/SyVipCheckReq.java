/*
 * Request asking whether a user is a VIP, identified by app key and user id, with setters that
 * return this for chaining.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * vip 检查请求
 */
public class SyVipCheckReq {

    private String appKey;
    private Integer userId;

    public SyVipCheckReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyVipCheckReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }
}
