package com.torritor.sy.sdk.core.fun.update;

import android.support.v4.app.Fragment;

import com.torritor.sy.sdk.core.web.SDKWebView;

/**
 * 安装包更新事件，由可选的更新模块处理（不存在时不做任何事）
 */
public interface ApkUpdateEvent {

    /**
     * 登录页面创建时，把页面注册给更新模块
     */
    default void apkUpdateModuleRegisterWebView(Fragment fragment, SDKWebView webView) {
    }
}
