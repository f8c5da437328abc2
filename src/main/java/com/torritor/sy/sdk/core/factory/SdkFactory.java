/*
 * Single interface the game calls. It gathers all feature interfaces into one type, with
 * ModelFactory marking it so the factory's interceptor sees every call. It adds splash display,
 * OAID lookup, a game pay page listener, lifecycle registration and a debug switch.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.torritor.sy.sdk.core.factory.model.AppExit;
import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.factory.model.LoginAuth;
import com.torritor.sy.sdk.core.factory.model.Pay;
import com.torritor.sy.sdk.core.factory.model.StimulateAdApi;
import com.torritor.sy.sdk.core.factory.model.Vip;
import com.torritor.sy.sdk.core.fun.floatball.FloatBall;
import com.torritor.sy.sdk.core.fun.init.SdkInfoCallback;
import com.torritor.sy.sdk.core.fun.init.SdkInfoModel;
import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.listener.ActivityInit;
import com.torritor.sy.sdk.core.listener.ApplicationInit;
import com.torritor.sy.sdk.core.listener.OpenGamePayPageListener;
import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;

/**
 * 游戏调用 SDK 的接口（{@code YwSDK.getInstance()}）。
 * <p>
 * 每个方法先由工厂处理，再交给注册了方法所在接口的模块（见 SDKInvocationHandler）。
 */
public interface SdkFactory extends
        ModelFactory,
        ApplicationInit,
        ActivityInit,
        ActivityLifecycle,
        LoginAuth,
        Pay,
        DataReport,
        AppExit,
        StimulateAdApi,
        Vip,
        FloatBall,
        SdkInfoModel {

    /**
     * 显示闪屏，结束时不回调
     */
    void showSplashView(Activity activity);

    /**
     * Overload that passes the end of the splash to splashFinish.
     */
    void showSplashView(Activity activity, SplashFinish splashFinish);

    // LoginAuth 与 LoginEvent 都有此方法
    @Override
    void logout(boolean restartLogin, boolean isLogoutCallback);

    /**
     * 初始化完成前调用会回调失败并抛出异常
     */
    @Override
    void getSDkInfo(SdkInfoCallback sdkInfoCallback);

    /**
     * The OAID result arrives through requestOAIDCallback, not as a return value.
     */
    void getOAID(RequestOAIDCallback requestOAIDCallback);

    /**
     * SDK 页面请求打开游戏充值页面时回调
     */
    void setOpenGamePayPageListener(OpenGamePayPageListener listener);

    /**
     * 监听 activity 的生命周期，交给模块的 @SyLifecycle 方法
     */
    void registerActivityLifecycle(FragmentActivity activity);

    /**
     * Sets the debug flag through the same dispatch as every other call here.
     */
    void setDebug(boolean debug);
}
