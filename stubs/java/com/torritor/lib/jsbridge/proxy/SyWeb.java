// Stand-in for the maker's JS bridge library (com.torritor.lib.jsbridge), which is not served.
package com.torritor.lib.jsbridge.proxy;

import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 生成 @SyCallHandler 接口的实现：调用方法即调用页面注册在 window.SyJsHandlers 下的同名 handler，
 * 参数转为 JSON（无参数不传，一个参数传它本身，多个参数传数组），经 evaluateJavascript 在主线程执行：
 * (function(){var h=window.SyJsHandlers&&window.SyJsHandlers["name"];return h?h(data):undefined;})()
 * 返回类型为 SyWeb.Call 的方法在 invoke() 时才发送，其余方法立即发送。
 */
public final class SyWeb {
    public static final String TAG = "sy-js-bridge";
    private static final Gson GSON = new Gson();

    /**
     * 一次待发送的页面调用。
     */
    public interface Call {
        void invoke(ValueCallback<String> callback);

        default void invoke() {
            invoke(null);
        }
    }

    private SyWeb() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(WebView webView, Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "SyWeb(" + api.getName() + ")";
                }
            }
            SyCallHandler callHandler = method.getAnnotation(SyCallHandler.class);
            String name = callHandler != null ? callHandler.value() : method.getName();
            Call call = callback -> evaluate(webView, script(name, args), callback);
            if (method.getReturnType() == Call.class) {
                return call;
            }
            call.invoke();
            return defaultValue(method);
        });
    }

    private static String script(String name, Object[] args) {
        String data;
        if (args == null || args.length == 0) {
            data = "";
        } else if (args.length == 1) {
            data = GSON.toJson(args[0]);
        } else {
            data = GSON.toJson(args);
        }
        return "(function(){var h=window.SyJsHandlers&&window.SyJsHandlers[" + GSON.toJson(name)
                + "];return h?h(" + data + "):undefined;})()";
    }

    private static void evaluate(WebView webView, String script, ValueCallback<String> callback) {
        Log.d(TAG, "call page: " + script);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, callback);
        } else {
            webView.post(() -> webView.evaluateJavascript(script, callback));
        }
    }

    private static Object defaultValue(Method method) {
        Class<?> r = method.getReturnType();
        if (!r.isPrimitive() || r == void.class) return null;
        if (r == boolean.class) return false;
        if (r == char.class) return (char) 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r == byte.class) return (byte) 0;
        if (r == short.class) return (short) 0;
        return 0;
    }
}
