/*
 * Getters only, so these values are set from outside normal construction. Holds the parameters an
 * H5 page sends to jump to a box.
 */
package com.torritor.sy.sdk.core.fun.box.entity;

/**
 * H5 页面跳转盒子时传来的参数
 */
public class SyWebBoxEntity {
    private String appKey;
    // 盒子下载地址
    private String boxUrl;
    // 一键登录后盒子内跳转的路径
    private String routePath;

    public String getAppKey() {
        return appKey;
    }

    public String getBoxUrl() {
        return boxUrl;
    }

    public String getRoutePath() {
        return routePath;
    }
}
