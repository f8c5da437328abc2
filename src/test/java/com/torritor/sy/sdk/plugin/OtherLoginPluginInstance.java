/*
 * Stands in for a WeChat-style login: init counts itself and reports success at once, and
 * otherLogin always answers with the fixed CODE. Both callbacks run synchronously on the calling
 * thread.
 */
package com.torritor.sy.sdk.plugin;

import android.app.Application;

import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.plugin.othinLogin.OtherLogin;

/**
 * Test-only other-login (WeChat) plug-in at OtherLogin.CLASS_PATH; absent to the SDK unless a test sets {@link #on}.
 */
public class OtherLoginPluginInstance implements OtherLogin.OtherLoginPlugin {
    public static volatile boolean on;
    public static final String CODE = "wx-auth-code";
    private static final OtherLoginPluginInstance INSTANCE = new OtherLoginPluginInstance();
    /**
     * Counts init calls on the shared instance; unlike on it is not static, but there is only one
     * instance, so counts carry across tests.
     */
    public volatile int inits;

    public static OtherLoginPluginInstance getInstance() {
        if (!on) throw new IllegalStateException("test plug-in off");
        return INSTANCE;
    }

    @Override
    public void init(Application application, CallbackListener<Boolean> callback) {
        inits++;
        // Reports success synchronously, before init returns.
        callback.invoke(true);
    }

    @Override
    public String otherLoginType() {
        return "wechat_login";
    }

    @Override
    public void otherLogin(CallbackListener<String> callback) {
        // Every login yields the same CODE, immediately, on the caller's thread.
        callback.invoke(CODE);
    }
}
