/*
 * Entry point for the built-in ad plugin. singleInstance returns a logging proxy of the class at
 * CLASS_PATH, or EMPTY_FACTORY when that class is missing, and isInstance tells whether the class
 * was found.
 */
package com.torritor.sy.sdk.core.plugin.inner.ad;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.plugin.PluginUtil;

/**
 * 插件中 内置广告 的入口
 */
public class InnerAD {

    public static final String TAG = "sy-inner-ad-plugin";
    public static final String CLASS_PACKAGE = "com.torritor.sy.sdk.plugin";
    public static final String CLASS_NAME = "InnerAdPluginInstance";
    /**
     * 内置广告类的路径, 类中静态方法 getInstance() 返回 InnerAdPlugin
     */
    public static final String CLASS_PATH = CLASS_PACKAGE + "." + CLASS_NAME;
    private static final InnerAdPlugin EMPTY_FACTORY = Auto.proxy(InnerAdPlugin.class);

    /**
     * <p>
     * 获取单例的内置广告插件(打印日志的代理), 没有插件时为空实现
     * </p>
     */
    public static InnerAdPlugin singleInstance() {
        return PluginUtil.proxyInstance(InnerAdPlugin.class, CLASS_PATH, TAG, EMPTY_FACTORY);
    }

    /**
     * <p>
     * 是否有内置广告插件
     * </p>
     */
    public static boolean isInstance() {
        // Uses the unproxied lookup because singleInstance never returns null; PluginUtil caches
        // the result, so repeated checks do not search again.
        return PluginUtil.instance(InnerAdPlugin.class, CLASS_PATH, TAG) != null;
    }
}
