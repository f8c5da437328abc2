/*
 * Used with SDKWebView on the payment page; it holds the view only to get a context for toasts.
 */
package com.torritor.sy.sdk.core.web.pay;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.torritor.sy.sdk.core.web.SDKWebView;

/**
 * 收银台页面的 WebChromeClient：页面的 alert 以 Toast 展示，控制台输出写入日志
 */
public class SyPayWebChromeClient extends WebChromeClient {

    public static final String TAG = "sy-pay-web";

    private final SDKWebView sdkWebView;

    public SyPayWebChromeClient(SDKWebView sdkWebView) {
        this.sdkWebView = sdkWebView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(sdkWebView.getContext(), message, Toast.LENGTH_SHORT).show();
        // confirm must be called so the page's alert call returns. Returning true tells the
        // WebView not to show its own dialog.
        result.confirm();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(TAG, "console: " + consoleMessage.message());
        // Returning true suppresses the WebView's default console handling, so each message is
        // logged only here.
        return true;
    }
}
