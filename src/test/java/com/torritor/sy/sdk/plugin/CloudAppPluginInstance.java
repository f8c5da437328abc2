/*
 * Hands the SDK one shared cloud-app plug-in object that counts login successes and otherwise does
 * nothing. getInstance refuses to return it until a test sets the static flag, so the flag has to
 * be set before the SDK looks the plug-in up.
 */
package com.torritor.sy.sdk.plugin;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.torritor.sy.sdk.core.plugin.cloudapp.CloudAppPlugin;
import com.torritor.sy.sdk.core.web.SDKWebView;

/**
 * Test-only cloud-app plug-in at CloudApp.CLASS_PATH; absent to the SDK unless a test sets {@link #on}.
 */
public class CloudAppPluginInstance implements CloudAppPlugin {
    /**
     * The flag is volatile, so a value set on the test thread is seen by whichever thread calls
     * getInstance.
     */
    public static volatile boolean on;
    private static final CloudAppPluginInstance INSTANCE = new CloudAppPluginInstance();
    /**
     * Counts onLoginSuccess calls on the shared instance and is never reset here, so a test should
     * compare it with the value it read before acting.
     */
    public static volatile int logins;

    public static CloudAppPluginInstance getInstance() {
        // Throws rather than returning null while off. Once on, the same INSTANCE is returned on
        // every call.
        if (!on) throw new IllegalStateException("test plug-in off");
        return INSTANCE;
    }

    @Override
    public void onLoginSuccess() {
        logins++;
    }

    @Override public void registerWeb(SDKWebView web, Activity activity) { }
    /**
     * Every request is claimed for interception, and webUrlIntercept below answers each one with
     * null.
     */
    @Override public boolean webUrlIsIntercept(WebResourceRequest request) { return true; }
    @Override public WebResourceResponse webUrlIntercept(WebResourceRequest request) { return null; }
}
