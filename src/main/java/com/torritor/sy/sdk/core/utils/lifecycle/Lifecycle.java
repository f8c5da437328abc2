/*
 * Binds one SyLifecycle-annotated module method to its target object and calls it reflectively
 * when a matching lifecycle event arrives. find scans a module's public methods to build these
 * bindings. invoke filters events by the annotation's types and passes the Activity when the
 * method takes a parameter.
 */
package com.torritor.sy.sdk.core.utils.lifecycle;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一个模块中被 {@link SyLifecycle} 标注的方法
 */
public class Lifecycle {

    public static final String TAG = "sy-lifecycle";

    private final Object target;
    private final Method method;
    private final List<SyLifeType> types;

    public Lifecycle(Object target, Method method) {
        this.target = target;
        this.method = method;
        // The annotation values are read once; find only passes annotated methods, so
        // getAnnotation is not null there.
        this.types = Arrays.asList(method.getAnnotation(SyLifecycle.class).value());
        // Lets invoke call a public method even when its declaring class is not itself public.
        method.setAccessible(true);
    }

    /**
     * 找出模块中所有被 {@link SyLifecycle} 标注的 public 方法
     *
     * @param target 模块实例
     * @return 生命周期方法
     */
    public static List<Lifecycle> find(Object target) {
        List<Lifecycle> list = new ArrayList<>();
        for (Method method : target.getClass().getMethods()) {
            // Skipping bridge methods stops a generic or covariant override from being bound
            // twice.
            if (!method.isBridge() && method.isAnnotationPresent(SyLifecycle.class)) {
                list.add(new Lifecycle(target, method));
            }
        }
        return list;
    }

    /**
     * 标注中包含该类型时调用方法, 方法有参数时传入 activity
     *
     * @param syLifeType 当前生命周期
     * @param activity   activity
     */
    public void invoke(SyLifeType syLifeType, Activity activity) {
        if (!types.contains(syLifeType)) {
            return;
        }
        Log.v(TAG, "invoke: " + syLifeType + " " + target.getClass().getSimpleName() + "." + method.getName());
        try {
            // Any method with parameters receives only the activity, so it must take exactly one
            // argument that accepts an Activity.
            if (method.getParameterTypes().length == 0) {
                method.invoke(target);
            } else {
                method.invoke(target, activity);
            }
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the method's own RuntimeException or
            // Error; checked exceptions are wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
