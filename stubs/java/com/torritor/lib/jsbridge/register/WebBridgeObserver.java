// Stand-in for the maker's JS bridge library (com.torritor.lib.jsbridge), which is not served.
package com.torritor.lib.jsbridge.register;

/**
 * 标记接口：带 @SyHandler 方法、注册到 SyWebView 的对象。
 */
public interface WebBridgeObserver {
}
