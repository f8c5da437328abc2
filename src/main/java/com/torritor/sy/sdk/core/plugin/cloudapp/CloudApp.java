/*
 * Finds the cloud-app plugin by reflection and gives callers a logging proxy around it. The plugin
 * is the object returned by a static getInstance on a class with a fixed name. If the class or
 * method is missing, or the call fails, a default built by Auto.proxy is returned, and nothing is
 * cached, so the next call tries again. Only the first outcome, found or not found, is logged.
 * isLive repeats the lookup without touching the cached fields.
 */
package com.torritor.sy.sdk.core.plugin.cloudapp;

import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 插件中 CloudApp 版本SDK的入口
 */
public class CloudApp {

    public static final String TAG = "sy-cloud-app";
    public static final String CLASS_PACKAGE = "com.torritor.sy.sdk.plugin";
    public static final String CLASS_NAME = "CloudAppPluginInstance";
    /**
     * 云应用类的路径
     */
    public static final String CLASS_PATH = CLASS_PACKAGE + "." + CLASS_NAME;
    /**
     * 云应用类获取单例的方法名
     */
    public static final String INSTANCE_METHOD = "getInstance";
    /**
     * Built once when the class loads. It is returned on every failed lookup but never stored in
     * instance or proxyInstance.
     */
    private static final CloudAppPlugin EMPTY_FACTORY = Auto.proxy(CloudAppPlugin.class);
    /**
     * Set to false after the first success or failure log, so later lookups stay quiet.
     */
    private static volatile boolean showLog = true;
    private static CloudAppPlugin instance;
    private static CloudAppPlugin proxyInstance;

    /**
     * <p>
     * 获取单例的 cloud app 产物
     * </p>
     *
     * @return 代理
     */
    public static CloudAppPlugin singleInstance() {
        if (instance == null || proxyInstance == null) {
            synchronized (CloudAppPlugin.class) {
                // Checked again inside the lock, so a thread that waited does not repeat a lookup
                // another thread has already finished.
                if (instance != null && proxyInstance != null) return proxyInstance;
                try {
                    final Class<?> cloudAppClass = Class.forName(CLASS_PATH);
                    final Method cloudAppInstanceMethod = cloudAppClass.getMethod(INSTANCE_METHOD);
                    // getInstance is static, so the receiver passed to invoke is null.
                    instance = (CloudAppPlugin) cloudAppInstanceMethod.invoke(null);
                    if (showLog) {
                        Log.v(TAG, "getSDKInterface: 找到注册类：" + instance.getClass().getSimpleName());
                        showLog = false;
                    }
                    // Callers of singleInstance get this logging wrapper. The raw object stays in
                    // instance for instanceNoProxy.
                    proxyInstance = Utils.logProxy(CloudAppPlugin.class, instance, TAG);
                    return proxyInstance;
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
                }
                if (showLog) {
                    Log.e(TAG, "getSDKInterface:没有找到注册的 CloudAppPlugin 类，使用默认");
                    showLog = false;
                }
                return EMPTY_FACTORY;
            }
        }
        return proxyInstance;
    }

    /**
     * <p>
     * 获取单例对象, 不实现代理
     * </p>
     *
     * @return CloudAppPlugin 单例
     */
    public static CloudAppPlugin instanceNoProxy() {
        // Tries the lookup once if nothing is cached. When the lookup fails, instance stays null
        // and null is returned, not the default.
        if (instance != null) return instance;
        singleInstance();
        return instance;
    }

    /**
     * <p>
     * 云应用是否存活
     * </p>
     *
     * @return 存活状态
     */
    public static boolean isLive() {
        // Returns true only when the class exists and getInstance gives a non-null result. Any
        // exception counts as not live.
        try {
            final Class<?> cloudAppClass = Class.forName(CLASS_PATH);
            final Method cloudAppInstanceMethod = cloudAppClass.getMethod(INSTANCE_METHOD);
            Object result = cloudAppInstanceMethod.invoke(null);
            if (result != null) return true;
        } catch (Exception ignore) {
        }
        return false;
    }

}
