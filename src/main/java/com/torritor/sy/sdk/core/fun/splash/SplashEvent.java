package com.torritor.sy.sdk.core.fun.splash;

import android.app.Activity;

/**
 * 闪屏事件，由 AbstractSySDKFactory 处理
 */
public interface SplashEvent {

    /**
     * 显示闪屏，结束后回调 finish
     */
    default void showSplash(Activity activity, SplashFinish finish) {
    }
}
