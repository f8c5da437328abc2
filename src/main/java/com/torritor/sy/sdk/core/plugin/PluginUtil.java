/*
 * Finds optional plugin singletons by class name at runtime and hands out logging proxies for
 * them. instance resolves a class path only once: find loads the class, calls its public static
 * no-argument getInstance, and the result or the NONE marker is cached. proxyInstance builds on
 * instance, wraps a found plugin with Utils.logProxy and caches that proxy per class path, or
 * returns the caller's empty implementation. Both caches live for the whole process, so a missing
 * plugin is never searched for again.
 */
package com.torritor.sy.sdk.core.plugin;

import android.util.Log;

import com.torritor.sy.sdk.core.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件工具：按类名查找插件单例，转发插件方法
 */
public final class PluginUtil {

    public static final String TAG = "sy-plugin";
    /**
     * 插件类获取单例的方法名
     */
    public static final String INSTANCE_METHOD = "getInstance";
    // 类路径 -> 插件单例（没有找到时为 NONE）
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();
    // 类路径 -> 打印日志的代理
    private static final Map<String, Object> PROXIES = new ConcurrentHashMap<>();
    /**
     * Marker cached for a path with no usable plugin, because ConcurrentHashMap cannot hold null
     * and a miss must still be remembered.
     */
    private static final Object NONE = new Object();

    private PluginUtil() {
    }

    /**
     * <p>
     * 获取插件单例(不代理)：类 classPath 的静态方法 getInstance() 的返回值，只查找一次
     * </p>
     *
     * @return 没有插件或类型不符时返回 null
     */
    public static <T> T instance(Class<T> type, String classPath, String tag) {
        Object found = INSTANCES.get(classPath);
        if (found == null) {
            // Checked again under the lock, so two threads racing on the same path run find only
            // once.
            synchronized (INSTANCES) {
                found = INSTANCES.get(classPath);
                if (found == null) {
                    found = find(type, classPath, tag);
                    INSTANCES.put(classPath, found);
                }
            }
        }
        // The cache is keyed by path alone, so a path must always be requested with the same type
        // or cast throws ClassCastException.
        return found == NONE ? null : type.cast(found);
    }

    /**
     * <p>
     * 获取插件单例的日志代理，没有插件时返回空实现 empty
     * </p>
     */
    @SuppressWarnings("unchecked")
    public static <T> T proxyInstance(Class<T> type, String classPath, String tag, T empty) {
        T instance = instance(type, classPath, tag);
        if (instance == null) return empty;
        Object proxy = PROXIES.get(classPath);
        if (proxy == null) {
            proxy = Utils.logProxy(type, instance, tag);
            PROXIES.put(classPath, proxy);
        }
        return (T) proxy;
    }

    private static Object find(Class<?> type, String classPath, String tag) {
        try {
            final Class<?> pluginClass = Class.forName(classPath);
            final Method instanceMethod = pluginClass.getMethod(INSTANCE_METHOD);
            // invoke(null) treats getInstance as static; a null or wrongly typed result falls
            // through to NONE.
            Object result = instanceMethod.invoke(null);
            if (type.isInstance(result)) {
                Log.v(tag, "getSDKInterface: 找到注册类：" + result.getClass().getSimpleName());
                return result;
            }
            Log.e(tag, "getSDKInterface: " + classPath + " 没有返回 " + type.getSimpleName());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | LinkageError ignored) {
            // LinkageError also maps a plugin class that fails to link or initialize to NONE.
            Log.e(tag, "getSDKInterface:没有找到注册的 " + type.getSimpleName() + " 类，使用默认");
        }
        return NONE;
    }

    /**
     * <p>
     * 在插件对象上执行被代理的方法
     * </p>
     */
    public static Object makeMethodInvoke(Object target, Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
        return method.invoke(target, args);
    }
}
