/*
 * Extends the bridge WebView so that scripts evaluated before the page finishes loading are queued
 * and replayed in order once it does. The nested Client drives this state: onPageStarted resets
 * the flags, onReceivedError marks main-frame failures, and onPageFinished computes success and
 * flushes the queue. Links that are not http(s) go to external apps, and onSizeChanged scrolls the
 * last touched point back into view when the view shrinks.
 */
package com.torritor.sy.sdk.core.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.torritor.lib.jsbridge.SyWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的 H5 页面使用的 WebView。
 * <li/> 页面加载完成前对页面的调用（如 {@code loadBefore} 中的调用）先排队，加载完成后依次发送
 * <li/> 记录页面是否加载成功 {@link #isWebviewLoadSuccessd()}
 * <li/> 软键盘弹出时，保证最后触摸的位置 {@link #setFocusY(float)} 可见
 */
public class SDKWebView extends SyWebView {

    public static final String TAG = "sy-web-view";

    /**
     * 页面加载完成前的调用
     */
    private final List<PendingScript> pendingScripts = new ArrayList<>();
    /**
     * Gates evaluateJavascript. It is false from construction and after every page start, so
     * scripts issued during a reload are queued too.
     */
    private boolean pageReady = false;
    private boolean loadError = false;
    private boolean loadSuccess = false;
    private float focusY = 0;

    public SDKWebView(Context context) {
        super(context);
        init();
    }

    public SDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setBackgroundColor(Color.TRANSPARENT);   // 透明，容器 activity 的背景透明
        // pageReady only becomes true through onLoadFinish, which only Client calls, so without
        // this client queued scripts are never sent.
        setWebViewClient(new Client(this));
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // A queued script keeps its callback, so that callback fires only after the page has
        // loaded.
        if (!pageReady) {
            pendingScripts.add(new PendingScript(script, resultCallback));
            return;
        }
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * 页面是否加载成功（最近一次主页面加载已完成且没有出错）
     */
    public boolean isWebviewLoadSuccessd() {
        return loadSuccess;
    }

    /**
     * 最后触摸的纵坐标
     */
    public void setFocusY(float focusY) {
        this.focusY = focusY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 高度变小（软键盘弹出）时，触摸位置被遮住则上移；恢复时回到原位置
        if (oldh > 0 && h < oldh && focusY > h) {
            // Example: the height shrinks from 1600 to 900 with focusY 1200. The scroll is 300
            // plus 225, which leaves the touch point a quarter of the new height above the bottom
            // edge.
            scrollBy(0, (int) (focusY - h) + h / 4);
        } else if (oldh > 0 && h > oldh) {
            // Any growth resets the vertical scroll to the top, not to the position held before
            // shrinking.
            scrollTo(getScrollX(), 0);
        }
    }

    void onLoadStart() {
        pageReady = false;
        loadError = false;
        loadSuccess = false;
    }

    void onLoadFinish(String url) {
        // A load counts as successful only if no main-frame error arrived since onLoadStart.
        loadSuccess = !loadError;
        Log.d(TAG, "onLoadFinish: " + url + " success=" + loadSuccess);
        pageReady = true;
        // The queue is copied and cleared before the replay. pageReady is already true, so any
        // script the replay triggers is evaluated at once instead of being added to the list being
        // iterated.
        List<PendingScript> scripts = new ArrayList<>(pendingScripts);
        pendingScripts.clear();
        for (PendingScript pending : scripts) {
            super.evaluateJavascript(pending.script, pending.callback);
        }
    }

    void onLoadError(String description) {
        Log.e(TAG, "onLoadError: " + description);
        loadError = true;
        loadSuccess = false;
    }

    private static final class PendingScript {
        final String script;
        final ValueCallback<String> callback;

        PendingScript(String script, ValueCallback<String> callback) {
            this.script = script;
            this.callback = callback;
        }
    }

    /**
     * SDK 页面的 WebViewClient：在 {@link SyBaseWebViewClient} 之上记录页面的加载状态，
     * 非 http(s) 链接（weixin://、alipays:// 等）交给外部应用。替换 WebViewClient 时应继承它。
     */
    public static class Client extends SyBaseWebViewClient {

        private final SDKWebView sdkWebView;

        public Client(SDKWebView sdkWebView) {
            super(sdkWebView);
            this.sdkWebView = sdkWebView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            sdkWebView.onLoadStart();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            sdkWebView.onLoadFinish(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null and http(s) URLs return false so the WebView loads them itself. Every other
            // scheme is consumed, whether or not an app opened it.
            if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the view's context start the activity even when that context is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "shouldOverrideUrlLoading: 没有可以打开的应用 " + url);
                onExternalAppMissing(view, url);
            }
            return true;
        }

        /**
         * 没有可以打开链接的应用
         */
        protected void onExternalAppMissing(WebView view, String url) {
            Toast.makeText(view.getContext(), "请先安装对应的应用", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors on subresources are ignored, so a failed image does not mark the page as
            // failed.
            if (request.isForMainFrame()) {
                sdkWebView.onLoadError(String.valueOf(error.getDescription()));
            }
        }
    }
}
