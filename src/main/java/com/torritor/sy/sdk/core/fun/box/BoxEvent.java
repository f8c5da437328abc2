/*
 * Declares the box module's events used around login: setting the box type from server config,
 * checking one-key login before the login page, saving the box's auth code, and registering box
 * methods on SDK web views.
 */
package com.torritor.sy.sdk.core.fun.box;

import android.app.Activity;

import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.sdk.core.fun.auth.LoginType;
import com.torritor.sy.sdk.core.fun.box.listener.BoxOneKeyCheckResultListener;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.web.WebFragment;

/**
 * 盒子事件，由 {@link BoxModule} 处理
 */
public interface BoxEvent {

    /**
     * 登录前检查能否用盒子（或微信）一键登录，检查结束必定回调
     */
    default void boxCheckOneKeyLogin(Activity activity, BoxOneKeyCheckResultListener listener) {
    }

    /**
     * 按服务器配置初始化盒子登录方式
     */
    default void boxConfigInit(SdkConfig content) {
    }

    /**
     * NONE by default, so with no box module every caller takes the plain login path.
     */
    default LoginType getBoxType() {
        return LoginType.NONE;
    }

    /**
     * 保存盒子返回的授权码，一键登录页面带上它
     */
    default void saveOneKeyLoginAuth(String code) {
    }

    /**
     * 为 SDK 的 H5 页面注册盒子相关的方法（打开盒子页面、下载盒子、盒子登录失败）
     */
    default void boxRegisterWebView(WebFragment fragment, SyWebView webView) {
    }
}
