/*
 * Gives out the rewarded-ad plugin: singleInstance asks PluginUtil for the class at CLASS_PATH,
 * wrapped in a logging proxy, and falls back to EMPTY_FACTORY when that class is absent.
 */
package com.torritor.sy.sdk.core.plugin.ad;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.plugin.PluginUtil;

/**
 * 插件中 激励广告 的入口
 */
public class StimulateAd {

    public static final String TAG = "sy-stimulate-ad";
    public static final String CLASS_PACKAGE = "com.torritor.sy.sdk.plugin";
    public static final String CLASS_NAME = "StimulateAdPluginInstance";
    /**
     * 激励广告类的路径, 类中静态方法 getInstance() 返回 StimulateAdPlugin
     */
    public static final String CLASS_PATH = CLASS_PACKAGE + "." + CLASS_NAME;
    /**
     * Fallback built by Auto.proxy, returned whenever no plugin class is found.
     */
    private static final StimulateAdPlugin EMPTY_FACTORY = Auto.proxy(StimulateAdPlugin.class);

    /**
     * <p>
     * 获取单例的激励广告插件(打印日志的代理), 没有插件时为空实现
     * </p>
     */
    public static StimulateAdPlugin singleInstance() {
        return PluginUtil.proxyInstance(StimulateAdPlugin.class, CLASS_PATH, TAG, EMPTY_FACTORY);
    }
}
