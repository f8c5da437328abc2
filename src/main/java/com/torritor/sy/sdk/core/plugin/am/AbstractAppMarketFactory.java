/*
 * Gives an app-market channel do-nothing defaults, so a subclass overrides only what its store
 * needs, and links the store to the web login and pay pages. The host sets two login callbacks,
 * and subclasses read one through getLoginCallback, which prefers the preloaded one. For each web
 * page the factory hands out a bridge observer. The login observer starts the store login when the
 * page calls "normalThirdSdkLogin". The pay observer sends "registInnerPurchaseFunction" calls to
 * this factory's pay. Activities started through startActivityForResult report their results back
 * through onActivityResult.
 */
package com.torritor.sy.sdk.core.plugin.am;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.register.DataBody;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.fun.auth.CancellationAccountCallback;
import com.torritor.sy.sdk.core.fun.auth.LoginActivityBean;
import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.plugin.AbstractExpendsFactory;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.AppMarketFactory;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.login.LoginFragment;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.core.web.login.WebViewLoginApi;
import com.torritor.sy.sdk.core.web.pay.PayFragment;

import java.lang.ref.WeakReference;

/**
 * 应用商店工厂默认实现
 */
public abstract class AbstractAppMarketFactory extends AbstractExpendsFactory implements AppMarketFactory {

    /**
     * Log tag, used by the pay observer when it logs the raw pay body.
     */
    public static final String TAG = "sy-app-market";

    /**
     * 应用市场登录回调
     */
    protected AppMarketLoginCallback loginCallback;

    /**
     * 无容器 应用市场登录回调
     */
    protected NoContainerLoginCallback noContainerLoginCallback;

    /**
     * @param activity       启动闪屏的activity
     * @param splashFinished 闪屏结束回调
     * @return 是否需要展示闪屏(需要 展示 返回true 其他false)
     */
    @Override
    public boolean showSplashView(Activity activity, SplashFinish splashFinished) {
        // Returns false, so no splash is shown unless a subclass overrides this and returns true.
        return false;
    }

    @Override
    public boolean isInvisible() {
        return true;
    }

    @Override
    public String channelIntercept() {
        return null;
    }

    /**
     * <p>
     * 获取对外部通信协议
     * </p>
     */
    @Override
    public SyAmProtocol getProtocol() {
        // A new protocol object is built on every call, so no two callers share an instance.
        return new SyAmProtocol();
    }

    @Override
    public void preloadAppMarketLoginCallback(AppMarketLoginCallback loginCallback) {
        // Kept for getLoginCallback, where it wins over the no-container callback.
        this.loginCallback = loginCallback;
    }

    @Override
    public void setNoContainerLoginCallback(NoContainerLoginCallback callback) {
        this.noContainerLoginCallback = callback;
    }

    /**
     * <p>
     * 获取登录回调
     * </p>
     */
    protected AppMarketLoginCallback getLoginCallback() {
        // The preloaded callback comes first. The no-container one is used only when none was
        // preloaded, and null is returned when neither was set. The return compiles only because
        // NoContainerLoginCallback is a subtype of AppMarketLoginCallback.
        if (this.loginCallback != null) return loginCallback;
        return this.noContainerLoginCallback;
    }

    /**
     * <p>
     * 登出回调(用户注销)
     * </p>
     *
     * @param logoutCallback 回调
     */
    @Override
    public void setLogoutCallback(LogoutCallback logoutCallback) {

    }

    /**
     * Result, permission, account-switch, report and cancellation hooks stay empty, so stores
     * without these events need no override.
     */
    @Override
    public void onWebActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onWebRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void switchAccountYes() {
    }

    /**
     * @param report      上报的信息
     * @param roleMessage 角色信息
     */
    @Override
    public void reportedData(Report report, RoleMessage roleMessage) {
    }

    /**
     * @param roleMessage             角色信息
     * @param cancellationAccountCallback 回调
     */
    @Override
    public void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback cancellationAccountCallback) {
    }

    @Override
    public AppMarketLoginWebBridgeObserver loginWebObserver(LoginFragment loginFragment, SDKWebView sdkWebView, WebViewLoginApi loginApi) {
        // A new observer is built for each login page. It keeps the fragment and the login api,
        // and holds the fragment only weakly.
        return new AppMarketLoginWebBridgeObserver(loginFragment, loginApi);
    }

    @Override
    public AppMarketPayWebBridgeObserver payWebObserver(PayFragment payFragment, SDKWebView sdkWebView, ThirdPayResultListener thirdPayResultListener) {
        // Passing this factory means pay calls from the page reach the subclass's own pay
        // implementation.
        return new AppMarketPayWebBridgeObserver(payFragment, this, thirdPayResultListener);
    }

    protected void startActivityForResult(final Activity activity, final Intent intent, final int requestCode) {
        // ActUtil gets a result lambda that sends resultCode and data to onActivityResult,
        // together with the original activity and requestCode, so subclasses handle results there.
        ActUtil.startActivityForResult(activity, intent, requestCode, (resultCode, data) -> onActivityResult(activity, requestCode, resultCode, data));
    }

    /**
     * Bridge observer for the login page. Script in the page calls its SyHandler methods by name
     * through the jsbridge.
     */
    public static class AppMarketLoginWebBridgeObserver implements WebBridgeObserver {

        /**
         * The weak reference keeps a closed page from being held alive. A handler returns at once
         * if the fragment has been collected.
         */
        private final WeakReference<LoginFragment> fragmentWeak;
        private final WebViewLoginApi loginApi;

        public AppMarketLoginWebBridgeObserver(LoginFragment loginFragment, WebViewLoginApi loginApi) {
            this.fragmentWeak = new WeakReference<>(loginFragment);
            this.loginApi = loginApi;
        }

        @SyHandler("normalThirdSdkLogin")
        public void thirdLogin(Context context) {
            LoginFragment loginFragment = fragmentWeak.get();
            if (loginFragment == null) return;
            // Reads the launch bean from the fragment arguments, or uses a new default bean when
            // there is none.
            LoginActivityBean loginActivityBean = ActUtil.getSerializable(LoginActivityBean.class, loginFragment.getArguments(), new LoginActivityBean());
            // Pages opened in no-container mode never start the store login from here.
            if (loginActivityBean.getLoginMode() == LoginActivityBean.LoginMode.NO_CONTAINER_LOGIN) return;
            // When login returns true, the page gives back LOGIN_NO_CALLBACK with NO_CALLBACK mode
            // and closes, and the store's result later goes to amLoginCallback. When it returns
            // false, the page stays open.
            if (AppMarket.singleInstance().login(loginFragment.getActivity(), LoginType.NORMAL, loginFragment::amLoginCallback)) {
                loginFragment.setResult(LoginRegisterActivity.LOGIN_NO_CALLBACK, new LoginActivityBean().setLoginMode(LoginActivityBean.LoginMode.NO_CALLBACK));
                loginFragment.finish();
            }
        }
    }

    /**
     * Bridge observer for the pay page. It forwards in-app purchase calls to the factory it was
     * built with.
     */
    public static class AppMarketPayWebBridgeObserver implements WebBridgeObserver {

        private final WeakReference<PayFragment> payFragmentWeak;
        private final AppMarketFactory appMarketFactory;
        private final ThirdPayResultListener thirdPayResultListener;

        public AppMarketPayWebBridgeObserver(PayFragment payFragment, AppMarketFactory appMarketFactory, ThirdPayResultListener thirdPayResultListener) {
            this.payFragmentWeak = new WeakReference<>(payFragment);
            this.appMarketFactory = appMarketFactory;
            this.thirdPayResultListener = thirdPayResultListener;
        }

        @SyHandler("registInnerPurchaseFunction")
        public void thirdPay(@ToJson ThirdPayInfo thirdPayInfo, @DataBody String data) {
            if (payFragmentWeak.get() == null) return;
            Log.d(TAG, "thirdPay: " + data);
            // ThirdPayInfo is parsed from the call's JSON through @ToJson, and data is the raw
            // body, used only for the log line above.
            appMarketFactory.pay(payFragmentWeak.get().getActivity(), thirdPayInfo, thirdPayResultListener);
        }

    }

}
