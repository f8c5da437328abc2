/*
 * Holds process-wide SDK state in a single instance: the current factory, an event proxy that
 * dispatches through it, the Activity from game init, and the pay-page listener. Until register()
 * is called, events go to an empty proxy and the lookups backed by the factory return null or
 * empty.
 */
package com.torritor.sy.sdk.core;

import android.app.Activity;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.listener.OpenGamePayPageListener;
import com.torritor.sy.sdk.core.utils.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;

/**
 * 全局工具：当前的 SDK 工厂、它的工具（{@link #syUtil()}）和事件代理（{@link #event()}）
 */
public class SyGlobalUtils {

    public static final String TAG = "sy-global";

    private static final SyGlobalUtils INSTANCE = new SyGlobalUtils();
    /**
     * 工厂注册前的事件：什么也不做
     */
    private static final SyEventCallback EMPTY_EVENT = Auto.proxy(SyEventCallback.class);

    private volatile AbstractSySDKFactory factory;
    /**
     * Starts as EMPTY_EVENT, so event() never returns null, even before a factory registers.
     */
    private volatile SyEventCallback event = EMPTY_EVENT;
    /**
     * Held weakly so the Activity can be garbage-collected; once it is, getInitMainActivity
     * returns null.
     */
    private volatile WeakReference<Activity> initMainActivity = new WeakReference<>(null);
    private volatile OpenGamePayPageListener openGamePayPageListener;

    private SyGlobalUtils() {
    }

    public static SyGlobalUtils instance() {
        return INSTANCE;
    }

    /**
     * 事件代理：调用交给实现该事件的模块（经由工厂分发）
     */
    public static SyEventCallback event() {
        return INSTANCE.event;
    }

    /**
     * 工厂的工具，工厂注册前为 null
     */
    public static UtilFactory syUtil() {
        return INSTANCE.factory;
    }

    public static ConfigFactory config() {
        // Before register(), syUtil() is null and this throws NullPointerException.
        return syUtil().config();
    }

    /**
     * 注册 SDK 工厂（工厂创建时调用）
     */
    public void register(AbstractSySDKFactory factory) {
        // The factory also serves as the invocation handler, so events fan out through its
        // dispatch. A later register replaces both the factory and the event proxy.
        this.factory = factory;
        this.event = (SyEventCallback) Proxy.newProxyInstance(SyEventCallback.class.getClassLoader(),
                new Class<?>[]{SyEventCallback.class}, factory);
    }

    public UtilFactory getUtilFactory() {
        return factory;
    }

    /**
     * 记录游戏初始化时的 Activity
     */
    public void setActivity(Activity activity) {
        this.initMainActivity = new WeakReference<>(activity);
    }

    public Activity getInitMainActivity() {
        return initMainActivity.get();
    }

    /**
     * 调试配置，非调试包为 null
     */
    public DebugConfig getDebugConfig() {
        AbstractSySDKFactory f = factory;
        // Reads the volatile field once, so the null check and the call see the same factory.
        return f == null ? null : f.getDebugConfig(f);
    }

    /**
     * 所有模块的 @SyLifecycle 方法
     */
    public Collection<Lifecycle> getLifecycleList() {
        AbstractSySDKFactory f = factory;
        return f == null ? Collections.<Lifecycle>emptyList() : f.getLifecycleList();
    }

    /**
     * 游戏设置的打开充值页面监听（SdkFactory#setOpenGamePayPageListener 分发到这里）
     */
    public void setOpenGamePayPageListener(OpenGamePayPageListener listener) {
        // Reached through the SdkFactory proxy, because the invocation handler's Builder registers
        // this singleton under SdkFactory.
        this.openGamePayPageListener = listener;
    }

    public OpenGamePayPageListener getOpenGamePayPageListener() {
        return openGamePayPageListener;
    }
}
