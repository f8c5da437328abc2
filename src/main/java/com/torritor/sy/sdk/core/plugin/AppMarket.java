/*
 * Defines both the app-market plugin contract and the static entry points the SDK uses to reach
 * it. The plugin class is looked up by name through PluginUtil, and the static helpers fall back
 * to EMPTY_FACTORY when it is missing. singleInstance serves the regular calls, while
 * getAppMarketInstance and isLive use the bare instance. Config keeps the server-sent SdkConfig
 * and derives the platform from the plugin's protocol, and thirdLogin turns a market login into
 * the login page's third-party login message.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.auth.CancellationAccountCallback;
import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.plugin.am.AmLoginInfo;
import com.torritor.sy.sdk.core.plugin.am.AppMarketLoginCallback;
import com.torritor.sy.sdk.core.plugin.am.AppMarketType;
import com.torritor.sy.sdk.core.plugin.am.LoginType;
import com.torritor.sy.sdk.core.plugin.am.NoContainerLoginCallback;
import com.torritor.sy.sdk.core.plugin.am.SyAmProtocol;
import com.torritor.sy.sdk.core.plugin.am.ThirdPayInfo;
import com.torritor.sy.sdk.core.plugin.am.ThirdPayResultListener;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.login.LoginFragment;
import com.torritor.sy.sdk.core.web.login.SyWebThirdLoginMsg;
import com.torritor.sy.sdk.core.web.login.WebViewLoginApi;
import com.torritor.sy.sdk.core.web.pay.PayFragment;

/**
 * 插件中 应用市场 版本SDK的入口, 以及应用市场插件要实现的方法
 */
public interface AppMarket {

    String TAG = "sy-app-market";
    String CLASS_PACKAGE = "com.torritor.sy.sdk.plugin";
    String CLASS_NAME = "AppMarketPluginInstance";
    /**
     * 应用市场类的路径, 类中静态方法 getInstance() 返回 AppMarketFactory
     */
    String CLASS_PATH = CLASS_PACKAGE + "." + CLASS_NAME;
    AppMarketFactory EMPTY_FACTORY = Auto.proxy(AppMarketFactory.class);

    /**
     * <p>
     * 获取单例的应用市场插件(打印日志的代理), 没有插件时为空实现
     * </p>
     */
    static AppMarketFactory singleInstance() {
        // EMPTY_FACTORY is passed as the fallback for a missing plugin.
        return PluginUtil.proxyInstance(AppMarketFactory.class, CLASS_PATH, TAG, EMPTY_FACTORY);
    }

    /**
     * <p>
     * 获取应用市场插件对象, 不实现代理, 没有插件时为空实现
     * </p>
     */
    static AppMarketFactory getAppMarketInstance() {
        AppMarketFactory instance = PluginUtil.instance(AppMarketFactory.class, CLASS_PATH, TAG);
        // Falls back to the empty factory, so callers can call plugin methods without a null
        // check.
        return instance != null ? instance : EMPTY_FACTORY;
    }

    /**
     * <p>
     * 应用市场插件是否存在
     * </p>
     */
    static boolean isLive() {
        // Presence is decided only by whether PluginUtil finds an instance of the named class, not
        // by any server configuration.
        return PluginUtil.instance(AppMarketFactory.class, CLASS_PATH, TAG) != null;
    }

    static void init(Activity activity) {
        singleInstance().initActivity(activity);
    }

    static Config config() {
        // Fetched from SyGlobalUtils on each call rather than cached in this interface.
        return SyGlobalUtils.config().getAppMarketConfig();
    }

    /**
     * <p>
     * 登录页加载前, 让应用市场插件注册自己的页面接口
     * </p>
     */
    static void invokeRegisterWebView(SDKWebView webView) {
        singleInstance().registerWebView(webView);
    }

    /**
     * <p>
     * 应用市场包体不读取运行进程等系统参数
     * </p>
     */
    static boolean isReadSystemParamsIntercept() {
        // Tied directly to plugin presence, so any package that carries the plugin skips reading
        // process and system parameters.
        return isLive();
    }

    /**
     * <p>
     * 应用市场登录信息转换为登录页面的三方登录信息
     * </p>
     */
    static void thirdLogin(Context context, AmLoginInfo info, SyThirdLoginCallback callback) {
        // A null info or an empty token fails at once with an SyException, so the login page never
        // receives a message without credentials.
        if (info == null || TextUtils.isEmpty(info.getToken())) {
            callback.loginFailure(new SyException("应用市场登录凭证为空"));
            return;
        }
        // Logs only the openId, not the token.
        Log.d(TAG, "thirdLogin: " + info.getOpenId());
        // The platform name comes from Config.getPlatform, so a missing protocol or platform sends
        // "NONE"; openId, token and extra are copied from the market info.
        callback.loginSuccess(new SyWebThirdLoginMsg()
                .setPlatform(config().getPlatform().name())
                .setOpenId(info.getOpenId())
                .setToken(info.getToken())
                .setExtra(info.getExtra()));
    }

    /**
     * @return SDK 初始化等待注册任务的最长时间(毫秒)
     */
    long initLazyWaitTimeOut();

    void initApplication(Application application);

    void initActivity(Activity activity);

    /**
     * @param activity       启动闪屏的activity
     * @param splashFinished 闪屏结束回调
     * @return 是否需要展示闪屏(需要 展示 返回true 其他false)
     */
    boolean showSplashView(Activity activity, SplashFinish splashFinished);

    /**
     * @return 是否隐藏 SDK 自己的界面
     */
    boolean isInvisible();

    /**
     * @return 替换的渠道号, null 不替换
     */
    String channelIntercept();

    /**
     * The protocol drives Config.getPlatform; returning null, or a protocol with no platform,
     * makes the platform NONE.
     */
    SyAmProtocol getProtocol();

    /**
     * Called through invokeRegisterWebView before the login page loads, so the plugin can add its
     * own page interfaces to that view.
     */
    void registerWebView(SDKWebView webView);

    /**
     * @return 是否调起了应用市场登录
     */
    boolean login(Activity activity, LoginType type, AppMarketLoginCallback callback);

    void logout(boolean restartLogin);

    void switchAccountYes();

    void setLogoutCallback(LogoutCallback logoutCallback);

    void preloadAppMarketLoginCallback(AppMarketLoginCallback loginCallback);

    void setNoContainerLoginCallback(NoContainerLoginCallback callback);

    void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback cancellationAccountCallback);

    void pay(Activity activity, ThirdPayInfo thirdPayInfo, ThirdPayResultListener thirdPayResultListener);

    /**
     * Supplies the observer for the login page's SDKWebView, given the fragment and login API it
     * can act on.
     */
    WebBridgeObserver loginWebObserver(LoginFragment loginFragment, SDKWebView sdkWebView, WebViewLoginApi loginApi);

    /**
     * Supplies the observer for the pay page's SDKWebView, with the listener that receives the
     * third-party pay result.
     */
    WebBridgeObserver payWebObserver(PayFragment payFragment, SDKWebView sdkWebView, ThirdPayResultListener thirdPayResultListener);

    /**
     * Forwards the web host's activity results and permission results to the plugin.
     */
    void onWebActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data);

    void onWebRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * 应用市场配置
     */
    class Config {

        /**
         * Used here only to serialize sdkConfig for the setStatus log line.
         */
        private final UtilFactory utilFactory;
        /**
         * 后台下发的配置(安卓)
         */
        private SdkConfig sdkConfig;

        public Config(UtilFactory utilFactory) {
            this.utilFactory = utilFactory;
        }

        /**
         * Stores the server config and logs it with the current platform; a later call replaces
         * the earlier config.
         */
        public void setStatus(SdkConfig sdkConfig) {
            this.sdkConfig = sdkConfig;
            Log.d(TAG, "setStatus: " + utilFactory.gson().toJson(sdkConfig) + " platform: " + getPlatform());
        }

        /**
         * @return 应用市场平台, 由插件的通信协议给出
         */
        public AppMarketType getPlatform() {
            // Asks the plugin through singleInstance on each call, so the platform follows
            // whatever protocol the plugin reports now.
            SyAmProtocol protocol = singleInstance().getProtocol();
            // Both a null protocol and a null platform map to AppMarketType.NONE, so callers get
            // NONE rather than null in these cases.
            if (protocol == null || protocol.getPlatform() == null) return AppMarketType.NONE;
            return protocol.getPlatform();
        }
    }
}
