// Stand-in for the maker's JS bridge library (com.torritor.lib.jsbridge), which is not served.
package com.torritor.lib.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面可调用的方法，value 为页面调用时使用的 handler 名称；SyWebView.register(observer) 时收集。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyHandler {
    String value();
}
