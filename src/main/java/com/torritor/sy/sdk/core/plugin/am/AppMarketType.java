package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场平台
 */
public enum AppMarketType {
    // 没有应用市场插件
    NONE,
    // 应用宝
    YYB
}
