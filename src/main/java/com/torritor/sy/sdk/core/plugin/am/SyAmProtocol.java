/*
 * Carries which app market is in use; platform starts as NONE, and the setter returns this for
 * chaining.
 */
package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场插件对外的通信协议
 */
public class SyAmProtocol {

    /**
     * 应用市场平台
     */
    private AppMarketType platform = AppMarketType.NONE;

    public AppMarketType getPlatform() {
        return platform;
    }

    public SyAmProtocol setPlatform(AppMarketType platform) {
        this.platform = platform;
        return this;
    }
}
