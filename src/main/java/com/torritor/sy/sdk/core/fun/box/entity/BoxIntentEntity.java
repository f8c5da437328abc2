/*
 * Chained-setter bundle for opening a box page. BoxModule reads boxConfig to choose between
 * opening and downloading, and url to open the installed box. appKey is carried along but not read
 * there.
 */
package com.torritor.sy.sdk.core.fun.box.entity;

/**
 * 跳转盒子页面所需的信息
 */
public class BoxIntentEntity {
    private BoxConfig boxConfig;
    private String appKey;
    // 盒子内的页面链接
    private String url;

    public BoxConfig getBoxConfig() {
        return boxConfig;
    }

    public BoxIntentEntity setBoxConfig(BoxConfig boxConfig) {
        this.boxConfig = boxConfig;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public BoxIntentEntity setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public BoxIntentEntity setUrl(String url) {
        this.url = url;
        return this;
    }
}
