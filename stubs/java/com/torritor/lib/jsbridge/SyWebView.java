// Stand-in for the maker's JS bridge library (com.torritor.lib.jsbridge), which is not served.
package com.torritor.lib.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.torritor.lib.jsbridge.proxy.SyWeb;
import com.torritor.lib.jsbridge.register.DataBody;
import com.torritor.lib.jsbridge.register.ToJson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 带 JS 桥的 WebView。
 * 页面调用原生：SyJsBridge.call("handler 名称", "数据文本")，在主线程执行 register 进来的同名 @SyHandler 方法
 * （在主线程调用时同步执行），返回值给页面（String 原样，其他对象转为 JSON，无返回值为 null）。
 * 参数：@DataBody 或未标注的 String 为原始文本；Context 为本 WebView 的 Context；WebView 为本 WebView；
 * 其他（@ToJson）由 Gson 从数据解析为参数类型。
 * 原生调用页面：create(接口) 生成 @SyCallHandler 接口的实现（见 SyWeb）。
 */
public class SyWebView extends WebView {
    public static final String TAG = "sy-js-bridge";
    // 页面中 JS 桥对象的名称
    public static final String JS_NAME = "SyJsBridge";
    private static final Gson GSON = new Gson();

    private final Map<String, Target> handlers = new ConcurrentHashMap<>();

    public SyWebView(Context context) {
        super(context);
        init();
    }

    public SyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_NAME);
    }

    /**
     * 收集 observer（含父类）上的 @SyHandler 方法；同名 handler 以后注册的为准。null（无插件时）不注册。
     */
    public void register(Object observer) {
        if (observer == null) return;
        for (Class<?> c = observer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SyHandler syHandler = method.getAnnotation(SyHandler.class);
                if (syHandler == null) continue;
                Target old = handlers.get(syHandler.value());
                // 子类的方法先收集，父类同名 handler 不覆盖它
                if (old != null && old.observer == observer) continue;
                method.setAccessible(true);
                handlers.put(syHandler.value(), new Target(observer, method));
                Log.d(TAG, "register: " + syHandler.value() + " -> " + c.getName() + "." + method.getName());
            }
        }
    }

    /**
     * 生成调用页面的接口实现（方法带 @SyCallHandler）。
     */
    public <T> T create(Class<T> api) {
        return SyWeb.create(this, api);
    }

    /**
     * 页面的调用入口。
     */
    @JavascriptInterface
    public String call(String handlerName, String data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return dispatch(handlerName, data);
        }
        FutureTask<String> task = new FutureTask<>(() -> dispatch(handlerName, data));
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private String dispatch(String handlerName, String data) {
        Target target = handlers.get(handlerName);
        if (target == null) {
            Log.w(TAG, "no handler: " + handlerName);
            return null;
        }
        Log.d(TAG, "page call: " + handlerName + " " + data);
        Method method = target.method;
        Class<?>[] types = method.getParameterTypes();
        Type[] genericTypes = method.getGenericParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = argument(types[i], genericTypes[i], annotations[i], data);
        }
        Object result;
        try {
            result = method.invoke(target.observer, args);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "handler failed: " + handlerName, e.getCause());
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (result == null || result instanceof String) return (String) result;
        return GSON.toJson(result);
    }

    private Object argument(Class<?> type, Type genericType, Annotation[] annotations, String data) {
        boolean toJson = false;
        for (Annotation annotation : annotations) {
            if (annotation instanceof DataBody) return data;
            if (annotation instanceof ToJson) toJson = true;
        }
        if (!toJson) {
            if (type == String.class) return data;
            if (type.isInstance(getContext())) return getContext();
            if (type.isInstance(this)) return this;
        }
        Object value = data == null || data.isEmpty() ? null : GSON.fromJson(data, genericType);
        // 基本类型没有值时取默认值
        return value == null && type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : value;
    }

    private static final class Target {
        final Object observer;
        final Method method;

        Target(Object observer, Method method) {
            this.observer = observer;
            this.method = method;
        }
    }
}
