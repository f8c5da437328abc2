/*
 * Declares the system utility module reached via the util factory: app exit, orientation and
 * screen width, emulator and installed-package checks, APK installation with a permission check
 * reported through CheckInstallResult, opening URLs, and network state, checked directly or
 * through NetWorkListener.
 */
package com.torritor.sy.sdk.core.utils.sys;

import android.app.Activity;
import android.content.Context;

import com.torritor.sy.sdk.core.listener.UtilModule;

import java.io.File;

/**
 * {@link com.torritor.sy.sdk.core.factory.UtilFactory#system()}
 */
public interface SystemFactory extends UtilModule {

    void exitApp(Context context);

    boolean isLandscape(Context ctx);

    int screenWidthPixels(Context context);

    boolean isEmulator();

    void miuiBottomBarMake(Activity activity);

    boolean checkApplicationIsInstall(Context context, String packageName);

    /**
     * Unlike the overload above, this takes no Context.
     */
    boolean checkApplicationIsInstall(String packageName);

    void installApk(Activity activity, File target);

    void checkInstallPermission(Activity activity, CheckInstallResult handler);

    /**
     * 用系统浏览器打开链接
     */
    void invokeUrlToIntent(String url);

    boolean isNetwork();

    void checkNetWork(NetWorkListener listener);

    /**
     * 读取系统属性, 没有时返回 null
     */
    String getSystemProperty(String key);
}
