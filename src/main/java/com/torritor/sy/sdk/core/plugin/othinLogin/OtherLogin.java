/*
 * Entry point for the optional third-party login plugin, such as WeChat authorization.
 * singleInstance hands back a logging proxy of the class at CLASS_PATH, or EMPTY_FACTORY when that
 * class is absent. otherLoginIsLive reports whether the class was found, using the lookup that
 * PluginUtil caches.
 */
package com.torritor.sy.sdk.core.plugin.othinLogin;

import android.app.Application;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.plugin.PluginUtil;

/**
 * 插件中 其他登录(微信授权登录等) 的入口
 */
public class OtherLogin {

    public static final String TAG = "sy-other-login";
    public static final String CLASS_PACKAGE = "com.torritor.sy.sdk.plugin";
    public static final String CLASS_NAME = "OtherLoginPluginInstance";
    /**
     * 登录插件类的路径, 类中静态方法 getInstance() 返回 OtherLoginPlugin
     */
    public static final String CLASS_PATH = CLASS_PACKAGE + "." + CLASS_NAME;
    private static final OtherLoginPlugin EMPTY_FACTORY = Auto.proxy(OtherLoginPlugin.class);

    /**
     * <p>
     * 获取单例的登录插件(打印日志的代理), 没有插件时为空实现
     * </p>
     */
    public static OtherLoginPlugin singleInstance() {
        return PluginUtil.proxyInstance(OtherLoginPlugin.class, CLASS_PATH, TAG, EMPTY_FACTORY);
    }

    /**
     * <p>
     * 是否安装了登录插件
     * </p>
     */
    public static boolean otherLoginIsLive() {
        // Uses the unproxied lookup, since singleInstance falls back to an empty implementation
        // and is never null.
        return PluginUtil.instance(OtherLoginPlugin.class, CLASS_PATH, TAG) != null;
    }

    /**
     * Implemented by the object that the plugin class's static getInstance returns; callers reach
     * it through the logging proxy from singleInstance.
     */
    public interface OtherLoginPlugin {

        /**
         * @param callback 初始化结果
         */
        void init(Application application, CallbackListener<Boolean> callback);

        /**
         * @return 登录方式, 如 "wechat_login"
         */
        String otherLoginType();

        /**
         * @param callback 授权码, 取消或失败时为空
         */
        void otherLogin(CallbackListener<String> callback);
    }
}
