/*
 * Keeps an in-memory logged-in flag for one process run. Setting the flag to true also asks the
 * user config to recheck the user's status, using the current valid activity. isLoginStatus reads
 * the manifest switch on every call, so the check can be turned off without touching the flag.
 */
package com.torritor.sy.sdk.core.fun.auth;

import android.util.Log;

import com.torritor.sy.sdk.core.factory.UtilFactory;

/**
 * 本次启动内的登录状态（只在内存中），initUserInfo 以它判断游戏传入的用户是否可信
 */
public class LoginStatus {

    public static final String TAG = "sy-auth-status";
    private final UtilFactory utilFactory;
    /**
     * volatile, so a value written on one thread is seen by isLoginStatus on another. Starts
     * false, so nothing counts as logged in until setLoginStatus(true).
     */
    private volatile boolean loginStatus = false;

    /**
     * @param loginEvent 所属的登录模块
     */
    public LoginStatus(LoginEvent loginEvent, UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    /**
     * 清单 meta-data INIT_USER_INFO_LOGIN_STATUS_CHECK 为 "false" 时不做检查，始终视为已登录
     */
    public boolean isLoginStatus() {
        // The fallback passed here is "true", so only an explicit "false" skips the check.
        String check = utilFactory.activity().getMetaData(LoginAuthImpl.INIT_USER_INFO_LOGIN_STATUS_CHECK_META_DATA, "true");
        if ("false".equals(check)) {
            return true;
        }
        return loginStatus;
    }

    /**
     * 登录成功后，再向服务器检查一次用户状态
     */
    public void setLoginStatus(boolean loginStatus) {
        Log.d(TAG, "setLoginStatus: " + loginStatus);
        this.loginStatus = loginStatus;
        // Only true triggers the server recheck; false just clears the flag.
        if (loginStatus) {
            utilFactory.config().getUserConfig().checkUserStatus(utilFactory.activity().getCurrentValidActivity());
        }
    }
}
