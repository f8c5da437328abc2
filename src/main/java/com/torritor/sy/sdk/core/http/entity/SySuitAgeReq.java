/*
 * Request for the age-rating reminder configuration; it carries only the app key, set by a chained
 * setter.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 适龄提醒配置请求
 */
public class SySuitAgeReq {

    private String appKey;

    public SySuitAgeReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }
}
