/*
 * Records each market call in got and keeps the splash and login callbacks, so a test can finish
 * them whenever it chooses. Pay, by contrast, reports success before it returns. The single
 * instance is handed out only while on is true, which is what keeps the plug-in hidden from other
 * tests. The remaining lifecycle hooks do nothing.
 */
package com.torritor.sy.sdk.plugin;

import android.app.Activity;
import android.app.Application;

import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.plugin.am.AbstractAppMarketFactory;
import com.torritor.sy.sdk.core.plugin.am.AppMarketLoginCallback;
import com.torritor.sy.sdk.core.plugin.am.LoginType;
import com.torritor.sy.sdk.core.plugin.am.ThirdPayInfo;
import com.torritor.sy.sdk.core.plugin.am.ThirdPayResultListener;
import com.torritor.sy.sdk.core.web.SDKWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-only app-market plug-in at AppMarket.CLASS_PATH; absent to the SDK unless a test sets {@link #on} (only
 * PluginSurfacesTest does). Its splash and login end when the test says so; its pay succeeds at once.
 */
public class AppMarketPluginInstance extends AbstractAppMarketFactory {
    /**
     * volatile because tests set it while SDK threads may read it.
     */
    public static volatile boolean on;
    private static final AppMarketPluginInstance INSTANCE = new AppMarketPluginInstance();
    /**
     * Copy-on-write, so SDK threads can add while the test thread reads.
     */
    public final List<Object> got = new CopyOnWriteArrayList<>();
    public SplashFinish splashFinish;
    public AppMarketLoginCallback login;

    public static AppMarketPluginInstance getInstance() {
        if (!on) throw new IllegalStateException("test plug-in off");
        return INSTANCE;
    }

    @Override
    public boolean showSplashView(Activity activity, SplashFinish splashFinished) {
        got.add("splash");
        splashFinish = splashFinished;
        // Returning true tells the SDK the market shows the splash, and the test expects no SDK
        // splash page.
        return true;
    }

    @Override
    public boolean login(Activity activity, LoginType type, AppMarketLoginCallback callback) {
        got.add(type);
        login = callback;
        return true;
    }

    @Override
    public void pay(Activity activity, ThirdPayInfo info, ThirdPayResultListener listener) {
        got.add(info);
        // Answers synchronously, before pay returns.
        listener.payResult(ThirdPayResultListener.Result.SUCCESS, "paid");
    }

    @Override public long initLazyWaitTimeOut() { return 100; }
    @Override public void initApplication(Application a) { }
    @Override public void initActivity(Activity a) { }
    @Override public void registerWebView(SDKWebView w) { }
    @Override public void logout(boolean restartLogin) { }
}
