/*
 * Keeps all of SDKWebView.Client's load tracking and external-link handling. It overrides only the
 * missing-app case, showing a payment-specific toast and telling the page through callApi to close
 * its order frame.
 */
package com.torritor.sy.sdk.core.web.pay;

import android.webkit.WebView;
import android.widget.Toast;

import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;

/**
 * 收银台页面的 WebViewClient：支付链接（weixin://、alipays:// 等）调起支付应用，
 * 没有安装时关闭页面的订单框。
 */
public class SyPayWebViewClient extends SDKWebView.Client {

    public static final String TAG = "sy-pay-web";

    private final WebFragment.CallApi callApi;

    public SyPayWebViewClient(SDKWebView sdkWebView, WebFragment.CallApi callApi) {
        super(sdkWebView);
        this.callApi = callApi;
    }

    @Override
    protected void onExternalAppMissing(WebView view, String url) {
        Toast.makeText(view.getContext(), "请先安装对应的支付应用", Toast.LENGTH_SHORT).show();
        callApi.closeOrderFrame("0");
    }
}
