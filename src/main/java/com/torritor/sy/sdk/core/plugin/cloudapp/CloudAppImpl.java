/*
 * Implements CloudAppEvent by forwarding every call unchanged to CloudApp.singleInstance(), so
 * this class holds no state or logic of its own.
 */
package com.torritor.sy.sdk.core.plugin.cloudapp;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.web.SDKWebView;

/**
 * 云应用事件转给云应用插件, 没有插件时为空实现
 */
@SyInnerMapKey(CloudAppEvent.class)
@SyInnerObject
public class CloudAppImpl implements CloudAppEvent {

    @Override
    public void cloudAppOnLoginSuccess() {
        CloudApp.singleInstance().onLoginSuccess();
    }

    @Override
    public void cloudAppRegisterWeb(SDKWebView web, Activity activity) {
        CloudApp.singleInstance().registerWeb(web, activity);
    }

    @Override
    public boolean cloudAppWebUrlIsIntercept(WebResourceRequest request) {
        // Pairs with cloudAppWebUrlIntercept: this call decides whether a request is served from
        // cloud-app resources, and that one returns the response.
        return CloudApp.singleInstance().webUrlIsIntercept(request);
    }

    @Override
    public WebResourceResponse cloudAppWebUrlIntercept(WebResourceRequest request) {
        return CloudApp.singleInstance().webUrlIntercept(request);
    }
}
