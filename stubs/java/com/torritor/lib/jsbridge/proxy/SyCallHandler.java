// Stand-in for the maker's JS bridge library (com.torritor.lib.jsbridge), which is not served.
package com.torritor.lib.jsbridge.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 调用页面的接口方法，value 为页面注册的 handler 名称；接口由 SyWeb.create / SyWebView.create 生成。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyCallHandler {
    String value();
}
