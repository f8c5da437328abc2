/*
 * Extends the JS-bridge web client so resource requests are answered from two sources before the
 * normal path: requests the event helper claims for the cloud app get its response, and the rest
 * go to a resource cache set up with a rule for font URLs, with the parent client's interception
 * as fallback.
 */
package com.torritor.sy.sdk.core.web;

import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.torritor.android.util.lib.web.cache.WebResCache;
import com.torritor.lib.jsbridge.SyWebViewClient;
import com.torritor.sy.sdk.core.SyGlobalUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SyBaseWebViewClient extends SyWebViewClient {

    public final static String TAG = "sy-web-view-client";

    /**
     * One cache per client instance; its rule is set once in the constructor.
     */
    private final WebResCache webResCache = new WebResCache();

    public SyBaseWebViewClient(SDKWebView sdkWebView) {
        super(sdkWebView);
        webResCache.setRule(Pattern.compile("(?=http[s]?://).*ttf"));
    }


    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Cloud app interception is checked first and takes priority over the cache for any
        // request it claims.
        if (SyGlobalUtils.event().cloudAppWebUrlIsIntercept(request)) {
            Log.d(TAG, "shouldInterceptRequest: 使用云挂机资源");
            return SyGlobalUtils.event().cloudAppWebUrlIntercept(request);
        }
        // The lambda defers the parent client's own handling, so it runs only if the cache calls
        // it.
        return webResCache.load(view.getContext(), request, () -> super.shouldInterceptRequest(view, request));
    }

    private WebResourceResponse erudaJs(WebResourceRequest request) {
        try {
            InputStream inputStream = SyGlobalUtils.syUtil().getAssetsInputStream("eruda.js");
            HashMap<String, String> headers = new HashMap<>();
            return new WebResourceResponse("application/signed-exchange",
                    "utf-8", HttpURLConnection.HTTP_OK, "js", headers, inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
