/*
 * Base class for the app-market and Cps plugin factories. It gives subclasses shortcuts to the SDK
 * utilities and empty Activity lifecycle callbacks to override as needed. Utility calls go through
 * a dynamic proxy that fetches SyGlobalUtils.syUtil() on every call, so a plugin built before the
 * SDK still reaches the current utilities later.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.AbstractLifecycleManager;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.utils.activity.ActivityFactory;
import com.torritor.sy.sdk.core.utils.base.BaseFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * 插件工厂(应用市场、Cps)的公共父类：工具类入口，Activity 生命周期默认空实现
 */
public abstract class AbstractExpendsFactory extends AbstractLifecycleManager {

    /**
     * Shared handler on the main looper, created when the class loads, for posting work to the UI
     * thread.
     */
    protected static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 插件在 SDK 之前创建，这里每次调用时再取 SyGlobalUtils.syUtil()
     */
    protected final UtilFactory utilFactory = (UtilFactory) Proxy.newProxyInstance(
            UtilFactory.class.getClassLoader(), new Class<?>[]{UtilFactory.class}, (proxy, method, args) -> {
                try {
                    // Forwards each call to whatever syUtil() returns at that moment; if that is
                    // still null, invoke throws a NullPointerException.
                    return method.invoke(SyGlobalUtils.syUtil(), args);
                } catch (InvocationTargetException e) {
                    // Rethrows the wrapped cause so callers see the real exception instead of
                    // InvocationTargetException.
                    throw e.getCause();
                }
            });

    protected ActivityFactory activity() {
        return utilFactory.activity();
    }

    protected BaseFactory base() {
        return utilFactory.base();
    }

    protected Application application() {
        return utilFactory.application();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
