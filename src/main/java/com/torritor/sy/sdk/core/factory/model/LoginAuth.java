/*
 * Declares the login module contract. The game registers its login, logout and switch-account
 * callbacks, then calls login, logout or switchAccount, and each outcome is reported through the
 * matching callback. initUserInfo lets a game that already holds a session pass its token, user id
 * and name to the SDK instead of logging in again. cancellationAccount reports through its own
 * callback instead of a registered one.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;

import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.torritor.sy.sdk.core.fun.auth.CancellationAccountCallback;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.listener.SwitchAccountCallback;

/**
 * 登录、登出、切换账号
 */
public interface LoginAuth extends ModelFactory {

    void login(Activity activity);

    /**
     * @param restartLogin     登出后重新打开登录
     * @param isLogoutCallback 是否回调 {@link LogoutCallback}
     */
    void logout(boolean restartLogin, boolean isLogoutCallback);

    void switchAccount(Activity activity);

    /**
     * 游戏传入已登录的用户信息
     */
    void initUserInfo(String token, String userId, String userName);

    void setLoginCallback(LoginCallback loginCallback);

    void setLogoutCallback(LogoutCallback logoutCallback);

    void setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback);

    /**
     * 注销账号
     */
    void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback cancellationAccountCallback);
}
