/*
 * Declares the login module's internal events: box-authorised and token logins, silent login and
 * its tip popups, setting the login type from server config, opening the login page from a
 * LoginActivityBean, logout, and storing the silent-login config. All of them are empty defaults.
 */
package com.torritor.sy.sdk.core.fun.auth;

import android.app.Activity;

import com.torritor.sy.sdk.core.fun.auth.silent.SilentConfig;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.listener.CallbackListener;

/**
 * 登录事件，由 {@link LoginAuthImpl} 处理
 */
public interface LoginEvent {

    /**
     * 调起盒子授权，拿到授权码后回调（callback 为 null 时直接用授权码登录）
     */
    default void boxStartLogin(CallbackListener<String> callback) {
    }

    /**
     * 用盒子给出的登录链接直接登录
     */
    default void boxAutoLogin(String token) {
    }

    default void silentLogin(Activity activity) {
    }

    /**
     * 按服务器配置设置登录方式
     */
    default void setLoginType(SdkConfig content) {
    }

    /**
     * 按给定参数打开登录页面
     */
    default void privateLogin(LoginActivityBean config) {
    }

    default void logout(boolean restartLogin, boolean isLogoutCallback) {
    }

    /**
     * 静默登录的提示
     */
    default void showSilentTipPopup(CharSequence text) {
    }

    default void showSilentTipPopupForUserName(String userName) {
    }

    default void silentConfig(SilentConfig config) {
    }

    /**
     * Null until a handler overrides it, so callers must treat null as having no silent-login
     * configuration.
     */
    default SilentConfig getSilentConfig() {
        return null;
    }
}
