/*
 * Hosts an SDKWebView as the fragment's whole view and wires it to the bridge before loading.
 * onCreateView creates callApi, registers this fragment's annotated handlers, passes the view to
 * the event box and calls the subclass's loadBefore. Only then does it load webUrl, so calls made
 * in loadBefore are queued until the page finishes. onDestroyView detaches and destroys the view,
 * and the setResult helpers forward results to the hosting activity.
 */
package com.torritor.sy.sdk.core.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.proxy.SyCallHandler;
import com.torritor.sy.sdk.core.base.ActivityResult;
import com.torritor.sy.sdk.core.base.BaseActivity;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.base.BaseFragment;
import com.torritor.sy.sdk.core.listener.OpenGamePayPageListener;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.third.SyWebRoleEntity;

import java.io.Serializable;

/**
 * 展示 SDK H5 页面的 fragment（登录、支付、三方页面）。
 * <li/> {@link #webUrl()} 页面地址
 * <li/> {@link #loadBefore(SDKWebView, CallApi)} 加载前注册桥接、调用页面（调用在页面加载完成后发送）
 * <li/> 本类及子类的 {@code @SyHandler} 方法供页面调用
 */
public abstract class WebFragment extends BaseFragment {

    public static final String TAG = "sy-web-fragment";

    private SDKWebView sdkWebView;

    /**
     * 调用页面
     */
    protected CallApi callApi;

    /**
     * @return 页面地址
     */
    protected abstract String webUrl();

    /**
     * 加载页面之前调用
     */
    protected abstract void loadBefore(SDKWebView webView, CallApi callApi);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sdkWebView = new SDKWebView(inflater.getContext());
        sdkWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 返回键先交给页面
        sdkWebView.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && onBackPressed());
        // callApi is assigned before loadBefore receives it, so subclasses can use it there.
        callApi = sdkWebView.create(CallApi.class);
        sdkWebView.register(this);
        SyGlobalUtils.event().boxRegisterWebView(this, sdkWebView);
        loadBefore(sdkWebView, callApi);

        String url = webUrl();
        Log.d(TAG, "load: " + url);
        // An empty url calls finish, but the view is still returned, so this method never returns
        // null.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "页面地址为空");
            finish();
        } else {
            sdkWebView.loadUrl(url);
        }
        return sdkWebView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is removed from its parent before destroy is called.
        if (sdkWebView != null) {
            ViewGroup parent = (ViewGroup) sdkWebView.getParent();
            if (parent != null) {
                parent.removeView(sdkWebView);
            }
            sdkWebView.destroy();
        }
    }

    public SDKWebView getSDKWebView() {
        return sdkWebView;
    }

    /**
     * 返回键
     *
     * @return true 已处理（页面后退）
     */
    public boolean onBackPressed() {
        // Returns false when there is no view or no history, so the caller can close the page
        // instead.
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 页面的关闭按钮
     */
    @SyHandler("registCloseFunction")
    protected void closeListener() {
        Log.d(TAG, "closeListener: ");
        finish();
    }

    /**
     * 页面请求打开游戏自己的充值页面，交给游戏设置的监听
     */
    @SyHandler("openGamePayPage")
    protected void openGamePayPage() {
        OpenGamePayPageListener listener = SyGlobalUtils.instance().getOpenGamePayPageListener();
        // Without a listener set by the game, the page's request is ignored.
        if (listener != null) {
            listener.openGamePayPage();
        }
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    public void setResult(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode);
        }
    }

    public <T extends Serializable> void setResult(ActivityResult<T> result, T data) {
        Activity activity = getActivity();
        // A BaseActivity receives the typed result. Other activities get the result code and an
        // intent built from the data by ActUtil.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setResult(result, data);
        } else if (activity != null) {
            activity.setResult(result.getResultCode(), ActUtil.makeIntent(data));
        }
    }

    /**
     * 调用页面（SDK 页面注册的 handler）
     */
    public interface CallApi {

        /**
         * 关闭页面的订单框
         */
        @SyCallHandler("closeOrderFrame")
        void closeOrderFrame(String type);

        /**
         * 代金券数据
         */
        @SyCallHandler("transferVoucherData")
        void transferVoucherData(String voucherData);

        /**
         * 游戏的 app key
         */
        @SyCallHandler("transferGameAppKey")
        void transferGameAppKey(String appKey);

        /**
         * 角色信息
         */
        @SyCallHandler("sendRoleMessage")
        void sendRoleMessage(SyWebRoleEntity roleEntity);
    }
}
