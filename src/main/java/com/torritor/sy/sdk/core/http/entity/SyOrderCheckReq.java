/*
 * Query body for the status of one order, identified by orderSn together with the app key, user id
 * and access token; setters chain by returning this, and there are no getters.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 订单状态查询
 */
public class SyOrderCheckReq {

    private String appKey;
    private Integer userId;
    private String accessToken;
    private String orderSn;

    public SyOrderCheckReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyOrderCheckReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyOrderCheckReq setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SyOrderCheckReq setOrderSn(String orderSn) {
        this.orderSn = orderSn;
        return this;
    }
}
