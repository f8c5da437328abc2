/*
 * Routes each call on an SDK proxy to every object that should see it, in a fixed order: the
 * factory, modules registered by annotation, other modules that implement the method, then objects
 * registered through the Builder. A Builder collects the registrations and builds one handler, and
 * get() then makes proxies per interface that use the Builder's handler. The interfaces that count
 * for a call come from a walk of the proxy's interface hierarchy, cached per interface and method.
 * Each target is called at most once per invocation, and pick merges the results so a later
 * default-like answer never hides an earlier real one.
 */
package com.torritor.sy.sdk.core;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.torritor.auto.service.event.SyRegisterIntercept;
import com.torritor.sy.sdk.core.factory.AbstractSDKFactory;
import com.torritor.sy.sdk.core.factory.ActivityLifecycle;
import com.torritor.sy.sdk.core.factory.AnnotationLifecycleImpl;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.listener.ActivityInit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 渠道调用的分发：对代理的每个调用
 * <ol>
 * <li>方法所在接口属于工厂 {@link SyRegisterIntercept} 声明的接口，且工厂自己实现了该方法时，先调用工厂的方法；</li>
 * <li>再调用 @SyInnerMapKey 注册在该接口下的模块，以及其它实现了该方法的模块；</li>
 * <li>最后调用 {@link Builder#register}/{@link Builder#registerEvent} 注册在该接口下的对象。</li>
 * </ol>
 * 返回最后一个有意义（非 null、非 false/0）的结果，没有时返回默认值。
 * <p>
 * “方法所在接口”是代理接口继承层次中声明了同名同参数方法的所有接口（重复声明的方法各接口都算）。
 */
public class SDKInvocationHandler implements InvocationHandler {

    public static final String TAG = "sy-invocation";

    private final Object factory;
    private final Class<?>[] intercepts;
    private final InvocationHandler handler;
    private final AbstractSDKFactory.SyAutoInstance auto;
    /**
     * Maps each interface to the objects registered for it through the Builder, in registration
     * order.
     */
    private final Map<Class<?>, List<Object>> registered;
    private final AnnotationLifecycleImpl annotationLifecycle;
    /**
     * One proxy per interface type, reused on later get() calls.
     */
    private final Map<Class<?>, Object> proxies = new ConcurrentHashMap<>();
    /**
     * Keyed by the proxy's first interface plus the method's full signature string, so the
     * hierarchy walk runs only once per pair.
     */
    private final Map<String, List<Class<?>>> keysCache = new ConcurrentHashMap<>();

    private SDKInvocationHandler(Builder builder) {
        this.factory = builder.factory;
        this.handler = builder.handler;
        this.auto = builder.auto;
        this.registered = builder.registered;
        this.annotationLifecycle = builder.annotationLifecycle;
        this.intercepts = intercepts(factory.getClass());
    }

    /**
     * 接口 type 的代理，调用经由 handler（工厂）分发
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type) {
        Object proxy = proxies.get(type);
        if (proxy == null) {
            // The proxy uses the handler given to the Builder, not necessarily this object.
            proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
            proxies.put(type, proxy);
        }
        return (T) proxy;
    }

    /**
     * 监听 activity 的生命周期，交给模块的 @SyLifecycle 方法
     */
    public void registerLifecycle(FragmentActivity activity) {
        annotationLifecycle.registerActivityLifecycle(activity);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString are answered here and never dispatched to modules.
        if (method.getDeclaringClass() == Object.class) {
            return objectMethod(proxy, method, args);
        }
        List<Class<?>> keys = keys(proxy, method);
        // An identity set, so an object reachable through several keys or steps is called only
        // once, and objects with custom equals are still told apart.
        Set<Object> called = Collections.newSetFromMap(new IdentityHashMap<>());
        Object result = null;
        // 1. 工厂自己处理
        if (isIntercept(keys) && implement(factory, method)) {
            called.add(factory);
            result = pick(result, call(factory, method, keys, args), method);
        }
        // 2. 注解注册的模块
        for (Class<?> key : keys) {
            for (Object module : auto.get(key)) {
                if (called.add(module)) {
                    result = pick(result, call(module, method, keys, args), method);
                }
            }
        }
        // 实现了该接口但未以它注册的模块（如 ApplicationInit）
        for (Object module : auto.all()) {
            // Catches modules that implement a key interface without being registered under it,
            // provided their class actually overrides the method.
            if (!called.contains(module) && isInstance(module, keys) && implement(module, method)) {
                called.add(module);
                result = pick(result, call(module, method, keys, args), method);
            }
        }
        // 3. register / registerEvent 注册的对象
        for (Class<?> key : keys) {
            List<Object> list = registered.get(key);
            // A key with no Builder registration is skipped.
            if (list == null) continue;
            for (Object obj : list) {
                if (called.add(obj)) {
                    result = pick(result, call(obj, method, keys, args), method);
                }
            }
        }
        // When no target gave a meaningful value, primitive returns get their zero and other
        // returns get null, so an unhandled boolean call yields false.
        return result != null ? result : defaultValue(method.getReturnType());
    }

    private static Object pick(Object result, Object value, Method method) {
        // A null or zero-like value keeps the earlier result. For example, boolean answers true
        // then false give true, while all-false answers leave null here and become false in
        // invoke.
        if (value == null || value.equals(defaultValue(method.getReturnType()))) {
            return result;
        }
        return value;
    }

    /**
     * 调用 target 上与 method 同签名的方法；target 没有该方法时返回 null
     */
    private static Object call(Object target, Method method, List<Class<?>> keys, Object[] args) throws Throwable {
        Method m = resolve(target, method, keys);
        if (m == null) {
            return null;
        }
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The target's own exception is rethrown unwrapped, which also stops the remaining
            // targets for this call.
            throw e.getCause();
        }
    }

    private static Method resolve(Object target, Method method, List<Class<?>> keys) {
        // The target implements the method's declaring interface, so the method can be invoked as
        // it is.
        if (method.getDeclaringClass().isInstance(target)) {
            return method;
        }
        try {
            for (Class<?> key : keys) {
                if (key.isInstance(target)) {
                    // Uses the method as declared on the first key the target implements, which
                    // covers methods redeclared in several interfaces.
                    return key.getDeclaredMethod(method.getName(), method.getParameterTypes());
                }
            }
            // 未实现该接口的对象：有同名同参数的 public 方法时调用它
            Method m = target.getClass().getMethod(method.getName(), method.getParameterTypes());
            // setAccessible lets the reflective call succeed when the method is public but its
            // class is not.
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * target 的类（而不只是接口的默认方法）实现了 method
     */
    private static boolean implement(Object target, Method method) {
        try {
            Method m = target.getClass().getMethod(method.getName(), method.getParameterTypes());
            // A match found only as an interface default method counts as not implemented.
            return !m.getDeclaringClass().isInterface();
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static boolean isInstance(Object target, List<Class<?>> keys) {
        for (Class<?> key : keys) {
            if (key.isInstance(target)) return true;
        }
        return false;
    }

    private boolean isIntercept(List<Class<?>> keys) {
        for (Class<?> key : keys) {
            for (Class<?> intercept : intercepts) {
                // 声明的接口本身、它的子接口，或它继承的接口（如 SyEventCallback 继承的各事件接口）
                if (intercept.isAssignableFrom(key) || key.isAssignableFrom(intercept)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 代理接口的继承层次中声明了该方法的接口
     */
    private List<Class<?>> keys(Object proxy, Method method) {
        // Calls not made through a Proxy fall back to the method's declaring class as the only
        // starting type.
        Class<?>[] types = proxy != null && Proxy.isProxyClass(proxy.getClass())
                ? proxy.getClass().getInterfaces() : new Class<?>[]{method.getDeclaringClass()};
        String cacheKey = (types.length > 0 ? types[0].getName() : "") + "#" + method.toString();
        List<Class<?>> keys = keysCache.get(cacheKey);
        if (keys != null) {
            return keys;
        }
        keys = new ArrayList<>();
        List<Class<?>> queue = new ArrayList<>();
        Collections.addAll(queue, types);
        // A breadth-first walk over the interface hierarchy. The queue grows during the loop, and
        // contains() stops an interface inherited along two paths from being visited twice. Every
        // interface that declares the method itself is kept, in visit order.
        for (int i = 0; i < queue.size(); i++) {
            Class<?> type = queue.get(i);
            try {
                type.getDeclaredMethod(method.getName(), method.getParameterTypes());
                keys.add(type);
            } catch (NoSuchMethodException ignored) {
            }
            for (Class<?> parent : type.getInterfaces()) {
                if (!queue.contains(parent)) queue.add(parent);
            }
        }
        // If no interface declares the method directly, its declaring class becomes the only key,
        // so dispatch still has an interface to look up.
        if (keys.isEmpty()) {
            keys.add(method.getDeclaringClass());
        }
        keysCache.put(cacheKey, keys);
        return keys;
    }

    private static Class<?>[] intercepts(Class<?> type) {
        // Walks up the superclasses and uses the first @SyRegisterIntercept found, so a subclass's
        // annotation overrides its parents'. With none, nothing is intercepted.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            SyRegisterIntercept intercept = c.getAnnotation(SyRegisterIntercept.class);
            if (intercept != null) {
                return intercept.value();
            }
        }
        return new Class<?>[0];
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                // Equality is identity with the proxy, and hashCode agrees with it through
                // identityHashCode.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                // toString, and any other Object method, returns the proxy's interface list.
                return "SyProxy" + Arrays.toString(proxy.getClass().getInterfaces());
        }
    }

    static Object defaultValue(Class<?> type) {
        // Reference types and void default to null, and only primitives get a zero value; for
        // example int gives 0, and double falls through to 0d.
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return (char) 0;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return 0d;
    }

    public static class Builder {
        private final Object factory;
        private final InvocationHandler handler;
        private final AbstractSDKFactory.SyAutoInstance auto;
        /**
         * LinkedHashMap keeps interfaces in first-registration order and each list keeps its
         * objects in order, which fixes the call order of the last dispatch step.
         */
        private final Map<Class<?>, List<Object>> registered = new LinkedHashMap<>();
        private final AnnotationLifecycleImpl annotationLifecycle = new AnnotationLifecycleImpl();

        /**
         * @param factory 先处理 @SyRegisterIntercept 接口调用的工厂
         * @param handler {@link #get(Class)} 生成的代理使用的 handler
         * @param auto    注解注册的模块
         */
        public Builder(Object factory, InvocationHandler handler, AbstractSDKFactory.SyAutoInstance auto) {
            this.factory = factory;
            this.handler = handler;
            this.auto = auto;
        }

        /**
         * 接口 type 的调用也交给 obj（插件等）
         */
        public Builder register(Class<?> type, Object obj) {
            // A null object is logged and ignored, so it is never called.
            if (obj == null) {
                Log.w(TAG, "register: null for " + type.getSimpleName());
                return this;
            }
            List<Object> list = registered.get(type);
            if (list == null) {
                list = new ArrayList<>();
                registered.put(type, list);
            }
            list.add(obj);
            return this;
        }

        /**
         * 事件接口 type 的事件也交给 obj
         */
        public Builder registerEvent(Class<?> type, Object obj) {
            // Events share the same table as register; the separate name changes nothing else.
            return register(type, obj);
        }

        public SDKInvocationHandler build() {
            // 生命周期与 activity 初始化交给模块的 @SyLifecycle 方法
            register(ActivityLifecycle.class, annotationLifecycle);
            register(ActivityInit.class, annotationLifecycle);
            // 游戏设置的监听（如 setOpenGamePayPageListener）保存在全局工具类
            register(SdkFactory.class, SyGlobalUtils.instance());
            return new SDKInvocationHandler(this);
        }
    }
}
