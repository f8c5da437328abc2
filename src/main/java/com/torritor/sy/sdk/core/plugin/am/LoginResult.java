/*
 * The three outcomes an app-market login reports: success, cancel by the user, or failure.
 */
package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场登录结果
 */
public enum LoginResult {
    SUCCESS,
    CANCEL,
    FAILURE
}
