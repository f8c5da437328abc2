package com.torritor.sy.sdk.core.plugin.cloudapp;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.torritor.sy.sdk.core.web.SDKWebView;

/**
 * 云应用插件
 */
public interface CloudAppPlugin {

    /**
     * 用户登录成功
     */
    void onLoginSuccess();

    /**
     * 注册云应用在网页中的接口
     */
    void registerWeb(SDKWebView web, Activity activity);

    /**
     * @return 该请求是否使用云应用的资源
     */
    boolean webUrlIsIntercept(WebResourceRequest request);

    /**
     * @return 云应用的资源
     */
    WebResourceResponse webUrlIntercept(WebResourceRequest request);
}
