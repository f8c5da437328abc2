/*
 * Plain mutable description of one box app. BoxModule uses packagePath both to test installation
 * and to name the downloaded APK, boxDownloadUrl when the box is missing, and boxName in toasts.
 */
package com.torritor.sy.sdk.core.fun.box.entity;

/**
 * 盒子应用的信息：名称、包名、下载地址
 */
public class BoxConfig {
    private String boxName;
    // 盒子包名
    private String packagePath;
    // 未安装时的下载地址
    private String boxDownloadUrl;

    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public String getBoxDownloadUrl() {
        return boxDownloadUrl;
    }

    public void setBoxDownloadUrl(String boxDownloadUrl) {
        this.boxDownloadUrl = boxDownloadUrl;
    }
}
