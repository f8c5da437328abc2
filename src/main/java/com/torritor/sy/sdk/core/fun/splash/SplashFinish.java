/*
 * Single-method interface, so callers can pass a lambda to be told when the splash ends.
 */
package com.torritor.sy.sdk.core.fun.splash;

/**
 * 闪屏结束回调
 */
public interface SplashFinish {

    void finish();
}
