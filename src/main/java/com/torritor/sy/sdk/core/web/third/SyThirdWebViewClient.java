/*
 * Overrides onExternalAppMissing so that a link to an app that is not installed ends with a short
 * toast and then callApi.closeOrderFrame("0").
 */
package com.torritor.sy.sdk.core.web.third;

import android.webkit.WebView;
import android.widget.Toast;

import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;

/**
 * 三方页面的 WebViewClient。三方页面（VIP、礼包等）也可以下单，
 * 没有安装支付应用时和收银台一样关闭页面的订单框。
 */
public class SyThirdWebViewClient extends SDKWebView.Client {

    public static final String TAG = "sy-third-web";

    /**
     * Given at construction and used unguarded by the hook, so it must not be null.
     */
    private final WebFragment.CallApi callApi;

    public SyThirdWebViewClient(SDKWebView sdkWebView, WebFragment.CallApi callApi) {
        super(sdkWebView);
        this.callApi = callApi;
    }

    @Override
    protected void onExternalAppMissing(WebView view, String url) {
        Toast.makeText(view.getContext(), "请先安装对应的应用", Toast.LENGTH_SHORT).show();
        callApi.closeOrderFrame("0");
    }
}
