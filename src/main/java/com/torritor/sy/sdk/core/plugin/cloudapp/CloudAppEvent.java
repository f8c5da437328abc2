/*
 * Cloud-app hooks the SDK calls: login success, registering a web view's interface, and deciding
 * on and supplying intercepted web resource responses.
 */
package com.torritor.sy.sdk.core.plugin.cloudapp;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.torritor.sy.sdk.core.web.SDKWebView;

/**
 * 云应用事件
 */
public interface CloudAppEvent {

    void cloudAppOnLoginSuccess();

    void cloudAppRegisterWeb(SDKWebView web, Activity activity);

    boolean cloudAppWebUrlIsIntercept(WebResourceRequest request);

    WebResourceResponse cloudAppWebUrlIntercept(WebResourceRequest request);
}
