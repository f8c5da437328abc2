/*
 * Callback fired when the user logs out; it carries no data.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * 登出回调
 */
public interface LogoutCallback {

    void logout();
}
