// Stand-in for the maker's JS bridge library (com.torritor.lib.jsbridge), which is not served.
package com.torritor.lib.jsbridge;

import android.webkit.WebViewClient;

/**
 * SyWebView 的 WebViewClient 基类，持有它服务的 SyWebView。
 */
public class SyWebViewClient extends WebViewClient {
    protected final SyWebView webView;

    public SyWebViewClient(SyWebView webView) {
        this.webView = webView;
    }
}
