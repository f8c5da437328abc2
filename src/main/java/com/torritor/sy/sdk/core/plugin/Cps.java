/*
 * Static gateway to the optional Cps plugin. getBaseCpsInvoke looks up the plugin class by name
 * once, accepts it only if it carries the @Cps annotation, and wraps it in a CpsInvocationHandler
 * proxy. singleInstance layers a logging proxy on top. Without a usable plugin both return
 * EMPTY_FACTORY, which isLive detects by identity. init runs the plugin's init at most once, and
 * active stops reporting once SP_KEY_IS_ACTIVE is true in the global preferences, which setActive
 * writes.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.plugin.cps.CpsInvocationHandler;
import com.torritor.sy.sdk.core.utils.Utils;

import java.lang.reflect.Proxy;

/**
 * 插件中 Cps 版本SDK的入口
 */
public class Cps {

    public static final String TAG = "sy-cps";
    public static final String CLASS_PACKAGE = "com.torritor.sy.sdk.plugin";
    public static final String CLASS_NAME = "CpsPluginInstance";
    /**
     * Cps类的路径, 类中静态方法 getInstance() 返回带 @Cps 注解的 CpsFactory
     */
    public static final String CLASS_PATH = CLASS_PACKAGE + "." + CLASS_NAME;
    /**
     * 激活上报成功的标记 (globalSP)
     */
    public static final String SP_KEY_IS_ACTIVE = "sy-cps-active-state";
    private static final CpsFactory EMPTY_FACTORY = Auto.proxy(CpsFactory.class);
    /**
     * Both are cached after the first lookup, including the empty fallback, so the plugin lookup
     * and wrapping happen once per process.
     */
    private static CpsFactory invokeInstance;
    private static CpsFactory proxyInstance;
    /**
     * Guards init so the plugin's init runs at most once.
     */
    private static volatile boolean isInit = false;

    /**
     * <p>
     * 获取经 CpsInvocationHandler 处理注解上报的插件代理, 没有插件时为空实现
     * </p>
     */
    public static CpsFactory getBaseCpsInvoke() {
        if (invokeInstance == null) {
            synchronized (Cps.class) {
                // Rechecks inside the lock, so two threads that both pass the outer check still
                // produce a single instance.
                if (invokeInstance != null) return invokeInstance;
                CpsFactory instance = PluginUtil.instance(CpsFactory.class, CLASS_PATH, TAG);
                if (instance == null) {
                    invokeInstance = EMPTY_FACTORY;
                } else if (instance.getClass().getAnnotation(com.torritor.auto.service.channel.Cps.class) == null) {
                    Log.e(TAG, "getBaseCpsInvoke: " + instance.getClass().getName() + " 没有 @Cps 注解，使用默认");
                    invokeInstance = EMPTY_FACTORY;
                } else {
                    invokeInstance = (CpsFactory) Proxy.newProxyInstance(CpsFactory.class.getClassLoader(),
                            new Class<?>[]{CpsFactory.class}, new CpsInvocationHandler(instance));
                }
            }
        }
        return invokeInstance;
    }

    /**
     * <p>
     * 获取单例的 Cps 插件(打印日志的代理)
     * </p>
     */
    public static CpsFactory singleInstance() {
        if (proxyInstance == null) {
            synchronized (Cps.class) {
                if (proxyInstance != null) return proxyInstance;
                CpsFactory invoke = getBaseCpsInvoke();
                // Only a real plugin gets the logging wrapper; the empty fallback is returned as
                // it is.
                proxyInstance = invoke == EMPTY_FACTORY ? invoke : Utils.logProxy(CpsFactory.class, invoke, TAG);
            }
        }
        return proxyInstance;
    }

    /**
     * <p>
     * Cps 插件是否可用
     * </p>
     */
    public static boolean isLive() {
        return getBaseCpsInvoke() != EMPTY_FACTORY;
    }

    /**
     * <p>
     * 初始化 Cps 插件, 只执行一次
     * </p>
     */
    public static void init(Activity activity) {
        // Returns early when there is no plugin or init already ran; isInit is set before the
        // plugin is called, so an init that throws is not retried.
        if (!isLive() || isInit) return;
        isInit = true;
        Log.d(TAG, "init: cps");
        singleInstance().init(activity);
    }

    /**
     * <p>
     * Cps 激活上报, 已激活不再上报
     * </p>
     */
    public static void active(Activity activity, UtilFactory utilFactory) {
        if (!isLive()) return;
        // The flag defaults to false, so the first call on a fresh install reaches the plugin;
        // once setActive stores true, later calls stop here.
        if (utilFactory.activity().globalSP().getBoolean(SP_KEY_IS_ACTIVE, false)) {
            Log.d(TAG, "active: cps 已经激活");
            return;
        }
        // Makes sure the plugin is initialized before the activation report; init does nothing if
        // it already ran.
        init(activity);
        singleInstance().active(activity);
    }

    /**
     * <p>
     * 记录激活上报状态
     * </p>
     */
    public static void setActive(UtilFactory utilFactory, boolean active) {
        // Written with apply, so the preference is saved asynchronously; the flag only changes
        // what active does on later calls.
        utilFactory.activity().globalSP().edit().putBoolean(SP_KEY_IS_ACTIVE, active).apply();
    }
}
