/*
 * Abstract base for SDK factories that dispatches proxied calls and supplies default channel
 * behaviour. The constructor builds an SDKInvocationHandler that pairs the app market and CPS
 * plugins with ActivityLifecycle and DataReport, and this factory with SplashEvent, then registers
 * the factory with SyGlobalUtils; invoke forwards every proxied call to that handler.
 * init(Application) stores the application and starts error handling, LitePal, image loading,
 * plugins and web URLs. init(Activity, ...) starts pay polling and OAID-driven activation and
 * reports completion through initRegister, which sets isInit. Splash display defers to the app
 * market once, and most other overrides are empty defaults.
 */
package com.torritor.sy.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.torritor.android.util.picture.loader.SyIMG;
import com.torritor.auto.service.event.SyRegisterIntercept;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.entity.SyInitConfig;
import com.torritor.sy.sdk.core.entity.WebUrlSuffix;
import com.torritor.sy.sdk.core.exception.SyFunctionException;
import com.torritor.sy.sdk.core.factory.AbstractSDKFactory;
import com.torritor.sy.sdk.core.factory.ActivityLifecycle;
import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.AppExit;
import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.torritor.sy.sdk.core.fun.auth.CancellationAccountCallback;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.fun.error.exce.SyErrorEvent;
import com.torritor.sy.sdk.core.fun.init.SdkInfo;
import com.torritor.sy.sdk.core.fun.init.SdkInfoCallback;
import com.torritor.sy.sdk.core.fun.inner.ad.OnInnerAdPlayFinishListener;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.fun.pay.PayResultListener;
import com.torritor.sy.sdk.core.fun.splash.SplashEvent;
import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.fun.splash.config.SplashConfig;
import com.torritor.sy.sdk.core.fun.splash.impl.SplashScreenActivity;
import com.torritor.sy.sdk.core.listener.ApplicationInit;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.listener.InitCallback;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.listener.OpenGamePayPageListener;
import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;
import com.torritor.sy.sdk.core.listener.SwitchAccountCallback;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.AppMarketFactory;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.CpsFactory;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

/**
 * SDKFactory的基本实现，继承该类实现SyEventCallback事件的处理逻辑
 */
@SyRegisterIntercept({
        ModelFactory.class,
        SyEventCallback.class,
        ApplicationInit.class
})
public abstract class AbstractSySDKFactory extends AbstractSDKFactory implements SdkFactory, ActivityLifecycle, InvocationHandler, SplashEvent {
    public static final String TAG = "sy-sdk";
    //是否是调试模式
    protected boolean isDebug = false;
    //是否已经初始化
    protected volatile boolean isInit = false;
    //应用市场是否显示开屏
    private volatile boolean appMarketAlreadyShowSplash = false;
    //通过动态代理实现渠道调用
    private final SDKInvocationHandler sdkInvocationHandler;
    // Set by init(Application) and returned by application(); null before that call.
    private Application application;

    // Registration order differs per interface: app market before CPS for ActivityLifecycle, CPS
    // before app market for DataReport. Registering with SyGlobalUtils inside the constructor
    // makes the factory reachable through the global utilities as soon as it exists, before either
    // init runs.
    public AbstractSySDKFactory() {
        AppMarketFactory appMarketFactory = AppMarket.getAppMarketInstance();
        CpsFactory cpsFactory = Cps.getBaseCpsInvoke();

        sdkInvocationHandler = new SDKInvocationHandler.Builder(this, this, syAutoInstance)
                .register(ActivityLifecycle.class, appMarketFactory)
                .register(ActivityLifecycle.class, cpsFactory)
                .register(DataReport.class, cpsFactory)
                .register(DataReport.class, appMarketFactory)
                .registerEvent(SplashEvent.class, this)
                .build();
        //注册到全局工具类
        SyGlobalUtils.instance().register(this);
    }

    // Forwards each proxied call unchanged, so all dispatch to the registered plugins happens
    // inside sdkInvocationHandler, not here.
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return sdkInvocationHandler.invoke(proxy, method, args);
    }

    // Builds a fresh map on each call that holds paths only, with no host; VIP_WINDOW carries its
    // own query string, and subclasses may override this method to change entries.
    protected Map<WebUrlSuffix, String> makeWebUrlMap() {
        Map<WebUrlSuffix, String> map = new HashMap<>();
        map.put(WebUrlSuffix.LOGIN, "/h5sdk/client/v2/login");
        map.put(WebUrlSuffix.PAY, "/h5sdk/charge");
        map.put(WebUrlSuffix.VIP_WINDOW, "/h5sdk/apiYellowLogin/vip-customer?type=snmj");
        map.put(WebUrlSuffix.CUSTOMER, "/h5sdk/suspend");
        map.put(WebUrlSuffix.GIFT, "/h5sdk/apiYellowLogin/arrived");
        map.put(WebUrlSuffix.NEW_GAME, "/h5sdk/apiYellowLogin/newgames");
        map.put(WebUrlSuffix.PERSONAL, "/h5sdk/apiYellowLogin/personal");
        map.put(WebUrlSuffix.FLOAT_BALL_FUN, "/h5sdk/floatWindow");
        map.put(WebUrlSuffix.ANTI_ADDICTION, "/h5sdk/client/antiIndulged");
        map.put(WebUrlSuffix.BOX_ONE_KEY_LOGIN, "/h5sdk/box/v2/login");
        map.put(WebUrlSuffix.BOX_AUTHORIZATION_URL, "");
        map.put(WebUrlSuffix.PERSONAL_INFORMATION_PROTECTION, "");
        map.put(WebUrlSuffix.LOGOUT_URL, "");
        return map;
    }

    @Override
    public void init(Application application) {
        this.application = application;
        // The error hook runs first and any exception from it is only printed, so a failure there
        // does not stop the rest of application setup.
        try {
            sdkInvocationHandler.get(SyErrorEvent.class).syErrorInitApplication(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.init(application);
        Log.d(TAG, "init channelId =  " + base().channelId());
        // LitePal and the image loader get the application context before the plugins do.
        LitePal.initialize(application);
        SyIMG.get().init(application);
        AppMarket.singleInstance().initApplication(application);
        Cps.singleInstance().initApplication(application);
        config().webUrl().requestInit();
        Log.d(TAG, String.format("init: AppKey:%s\tAppName:%s", base().appKey(), base().appName()));
    }

    @Override
    public Application application() {
        return this.application;
    }

    // Starts its work asynchronously and does not wait for it; callback.initFinish fires only when
    // initRegister runs its completion action.
    @Override
    public void init(final Activity activity, SyInitConfig config, final InitCallback callback) {
        //初始化必要的工具类
        SyGlobalUtils.event().payStartPolling();
        SyGlobalUtils.instance().setActivity(activity);
        //异步获取oaid并在结束进行激活检测
        base().syncOAID(oaid -> sdkInvocationHandler.get(DataReport.class).activeForPermCheck(activity));
        AppMarket.init(activity);
        //获取激活上报状态
        boolean isActive = SyGlobalUtils.syUtil().activity().globalSP().getBoolean("sy-active-report-state", false);
        if (isActive) {
            //已激活上报时开启cps渠道的激活初始化
            Cps.init(activity);
        }
        // A separate OAID request whose callback triggers CPS activation, passing this factory
        // along; it does not depend on the isActive flag.
        base().syncOAID(oaid -> Cps.active(activity, this));
        //全部的初始化任务执行完后再回调初始化完成
        Log.d(TAG, "init: callbackInvoke");
        // isInit is set before initFinish inside the same action, so code run from initFinish
        // already sees the factory as initialized, and getSDkInfo no longer rejects it.
        initRegister.invokeCallback(() -> {
            isInit = true;
            Log.d(TAG, "init: callback");
            callback.initFinish();
        });
    }

    /**
     * 展示开屏
     */
    @Override
    public void showSplash(Activity activity, final SplashFinish finish) {
        //判断应用市场是否处于活跃状态
        if (AppMarket.isLive()) {
            //判断应用市场是否显示过
            if (appMarketAlreadyShowSplash) {
                //直接触发已经关闭的回调
                finish.finish();
                // After the app market has had its turn, each later call made while it is live
                // finishes at once with no splash at all. For example: on the first call the
                // market declines and the own splash shows; on the second call finish.finish()
                // runs directly.
                return;
            }
            //设置应用市场开屏
            if (AppMarket.singleInstance().showSplashView(activity, finish)) {
                //标识该次已经显示开屏
                appMarketAlreadyShowSplash = true;
                // When the market shows its splash it receives finish and the own splash is
                // skipped; when it declines, the flag is still set and control falls through to
                // SplashScreenActivity.
                return;
            } else {
                //应用市场未显示开屏，同样标记为已处理
                appMarketAlreadyShowSplash = true;
            }
        }
        //执行自己的开屏
        SplashScreenActivity.show(activity, getSplashConfig(), finish);
    }

    // Subclasses build a debug config from the given utility factory; nothing in this class calls
    // it.
    protected abstract DebugConfig getDebugConfig(UtilFactory factory);

    @Override
    public void showSplashView(Activity activity) {
        // Passes a no-op finish because showSplash calls finish.finish() without a null check.
        showSplash(activity, () -> {});
    }

    @Override
    public void showSplashView(Activity activity, SplashFinish splashFinish) {
        showSplash(activity, splashFinish);
    }

    @Override
    public void login(final Activity activity) {
        //判断是否同意隐私协议
        if (!UserProtocolActivity.agree(activity)) {
            // This base only gates on privacy consent, throwing SyFunctionException when consent
            // is missing; it starts no login flow itself.
            throw new SyFunctionException("还未同意隐私协议");
        }
    }

    // This and the other empty overrides in this class are no-op defaults for channel subclasses
    // to replace.
    @Override
    public void logout(boolean restartLogin, boolean isLogoutCallback) {

    }

    @Override
    public void switchAccount(Activity activity) {

    }

    @Override
    public void initUserInfo(String token, String userId, String userName) {

    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayResultListener payResultListener) {

    }

    @Override
    public void reportedData(Report condition, RoleMessage roleMessage) {
        // Fills the given RoleMessage in place: the app key on every call, and the token and user
        // id only while logged in. The Report argument is not read here.
        roleMessage.setAppKey(base().appKey());
        if (config().isLogin()) {
            SyUserInfo info = config().getUserInfo();
            roleMessage.setAccessToken(info.getAccessToken());
            roleMessage.setUserId(info.getUserId());
        }
    }

    @Override
    public void exitApp(Activity activity) {

    }

    @Override
    public void exitAppForResult(Activity activity, AppExit.ExitCallback exitCallback) {

    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {

    }

    @Override
    public void setLogoutCallback(LogoutCallback logoutCallback) {

    }

    @Override
    public void setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {

    }

    @Override
    public void showStimulateAd(Activity activity, RequestParams requestParams, OnInnerAdPlayFinishListener onInnerAdPlayFinishListener) {

    }

    @Override
    public void preloadStimulateAd(Activity activity, RequestParams requestParams) {

    }

    // Config for the factory's own SplashScreenActivity, used whenever the app market does not
    // show the splash.
    protected abstract SplashConfig getSplashConfig();

    @Override
    public void isVIP(CallbackListener<Boolean> callbackListener) {

    }

    @Override
    public void showVIPWindows(Context context) {

    }

    // The lifecycle callbacks here do nothing; plugin lifecycle calls go through
    // sdkInvocationHandler, which registerActivityLifecycle attaches to an activity.
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, @NonNull @NotNull Configuration newConfig) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void floatPopupShow(@NonNull Activity activity, boolean isLoginSuccess) {

    }

    @Override
    public void floatPopupDismiss() {

    }

    @Override
    public void getOAID(RequestOAIDCallback requestOAIDCallback) {
        // The same asynchronous OAID lookup that init(Activity, ...) uses twice, here with the
        // caller's callback.
        base().syncOAID(requestOAIDCallback);
    }

    @Override
    public void setOpenGamePayPageListener(OpenGamePayPageListener listener) {

    }

    @Override
    public void registerActivityLifecycle(FragmentActivity activity) {
        // Attaches the activity to the handler that holds both plugins' ActivityLifecycle
        // registrations.
        sdkInvocationHandler.registerLifecycle(activity);
    }

    @Override
    public void setDebug(boolean debug) {
        // Only stored in the protected field for subclasses; nothing in this class reads it.
        isDebug = debug;
    }

    @Override
    public void getSDkInfo(SdkInfoCallback sdkInfoCallback) {
        // Before initialization the callback receives false with an empty SdkInfo, and the
        // exception is still thrown afterwards, so the caller sees both. Once initialized, this
        // base does nothing.
        if (!isInit) {
            sdkInfoCallback.loadMsg(false, new SdkInfo(), "还未初始化");
            throw new SyFunctionException("还未初始化，无法获取");
        }
    }

    @Override
    public void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback cancellationAccountCallback) {

    }
}
