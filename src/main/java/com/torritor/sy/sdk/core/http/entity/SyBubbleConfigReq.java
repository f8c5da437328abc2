/*
 * Request for the floating-ball bubble configuration, built by chained setters; its appkey is an
 * Integer, unlike the String appKey used in the other request bodies.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 悬浮球气泡配置请求
 */
public class SyBubbleConfigReq {

    private String gameVersion;
    private Integer appkey;
    private Integer userId;

    public SyBubbleConfigReq setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        return this;
    }

    public SyBubbleConfigReq setAppkey(Integer appkey) {
        this.appkey = appkey;
        return this;
    }

    public SyBubbleConfigReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }
}
