package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场登录方式
 */
public enum LoginType {
    // 登录页点击应用市场登录
    NORMAL
}
