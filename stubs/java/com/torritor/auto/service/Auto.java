// Stand-in for the maker's auto-service library (com.torritor.auto.service), which is not served.
package com.torritor.auto.service;

import android.util.Log;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 注解模块的查找与空实现。
 * 编译时 AutoIndexProcessor 把带 @SyInnerMapKey / @SyInnerObject 的类名写入 META-INF/sy-auto/index，
 * 运行时这里读取类加载器中所有这样的索引（只读一次）。
 */
public final class Auto {
    private static final String TAG = "sy-auto";
    public static final String INDEX = "META-INF/sy-auto/index";

    private static volatile List<Class<?>> indexed;

    private Auto() {
    }

    /**
     * type 的空实现：方法什么也不做，返回默认值（false、0、null）。
     */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "Auto.proxy(" + type.getName() + ")";
                }
            }
            return defaultValue(method);
        });
    }

    private static Object defaultValue(Method method) {
        Class<?> r = method.getReturnType();
        if (!r.isPrimitive() || r == void.class) return null;
        if (r == boolean.class) return false;
        if (r == char.class) return (char) 0;
        if (r == byte.class) return (byte) 0;
        if (r == short.class) return (short) 0;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        return 0d;
    }

    /**
     * 所有 @SyInnerMapKey 中列出 key 的类。
     */
    public static List<Class<?>> mapKeyClasses(Class<?> key) {
        List<Class<?>> list = new ArrayList<>();
        for (Class<?> c : indexed()) {
            SyInnerMapKey mapKey = c.getAnnotation(SyInnerMapKey.class);
            if (mapKey != null && Arrays.asList(mapKey.value()).contains(key)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * 所有带 @SyInnerObject 的类。
     */
    public static List<Class<?>> innerObjectClasses() {
        List<Class<?>> list = new ArrayList<>();
        for (Class<?> c : indexed()) {
            if (c.isAnnotationPresent(SyInnerObject.class)) {
                list.add(c);
            }
        }
        return list;
    }

    private static List<Class<?>> indexed() {
        if (indexed == null) {
            synchronized (Auto.class) {
                if (indexed == null) {
                    indexed = Collections.unmodifiableList(load());
                }
            }
        }
        return indexed;
    }

    private static List<Class<?>> load() {
        ClassLoader loader = Auto.class.getClassLoader();
        Set<String> names = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader.getResources(INDEX);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (!line.isEmpty() && !line.startsWith("#")) names.add(line);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read " + INDEX + " failed", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (Throwable e) {
                Log.w(TAG, "class not found: " + name, e);
            }
        }
        return classes;
    }
}
