/*
 * Gives modules one entry point to the shared helper modules. Eight getters return the configured
 * instances, and the default methods are one-line shorthands that call the getter each time and
 * forward their arguments unchanged. A shorthand therefore needs its backing module to exist when
 * called; under AbstractSDKFactory a missing module makes the getter return null, and the call
 * then fails on it.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DimenRes;

import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.http.WebRequestFactory;
import com.torritor.sy.sdk.core.http.api.AdApi;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.utils.activity.ActivityFactory;
import com.torritor.sy.sdk.core.utils.base.BaseFactory;
import com.torritor.sy.sdk.core.utils.gson.GsonFactory;
import com.torritor.sy.sdk.core.utils.sync.AsyncFactory;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 模块使用的工具入口：每个 getter 返回实现该类型的那一个模块实例（见 AbstractSDKFactory），
 * 其余方法是常用工具方法的简写。
 */
public interface UtilFactory {

    ConfigFactory config();

    ActivityFactory activity();

    BaseFactory base();

    SystemFactory system();

    AsyncFactory async();

    GsonFactory gson();

    WebRequestFactory http();

    /**
     * Not implemented by AbstractSDKFactory, so each concrete factory supplies it; modules with an
     * Application constructor parameter receive this value.
     */
    Application application();

    /**
     * 广告上报接口，即 {@code http().ad()}
     */
    default AdApi ad() {
        // Goes through http() on every call, so it returns whatever the web request module
        // exposes.
        return http().ad();
    }

    ///////////////////////////////// base() /////////////////////////////////

    default String appKey() {
        // base() shorthands: identifiers are read from the base module on every call, not cached
        // here.
        return base().appKey();
    }

    default String channelId() {
        return base().channelId();
    }

    default String deviceId() {
        return base().deviceId();
    }

    default String imei() {
        return base().imei();
    }

    default String oaid() {
        return base().oaid();
    }

    default String localUUID() {
        return base().localUUID();
    }

    ///////////////////////////////// activity() /////////////////////////////////

    default String getMetaData(String key, String defaultValue) {
        // SyUrlConfig reads SY_BASE_URL through activity().getMetaData with an empty default,
        // without this shorthand.
        return activity().getMetaData(key, defaultValue);
    }

    default float dp2px(float dp) {
        return activity().dp2px(dp);
    }

    default float dimension(@DimenRes int id) {
        return activity().dimension(id);
    }

    /**
     * The IOException from the activity module passes through, and the caller must close the
     * returned stream.
     */
    default InputStream getAssetsInputStream(String fileName) throws IOException {
        return activity().getAssetsInputStream(fileName);
    }

    default void downloadForPhoto(Bitmap bitmap, String fileName) {
        activity().downloadForPhoto(bitmap, fileName);
    }

    ///////////////////////////////// system() /////////////////////////////////

    default void exitApp(Context context) {
        system().exitApp(context);
    }

    default boolean isLandscape(Context context) {
        return system().isLandscape(context);
    }

    default boolean isEmulator() {
        return system().isEmulator();
    }

    default void miuiBottomBarMake(Activity activity) {
        system().miuiBottomBarMake(activity);
    }

    default boolean checkApplicationIsInstall(String packageName) {
        return system().checkApplicationIsInstall(packageName);
    }

    default String getSystemProperty(String key) {
        return system().getSystemProperty(key);
    }

    ///////////////////////////////// async() /////////////////////////////////

    default void uiThread(Runnable runnable) {
        // async() shorthands: uiThread hands the runnable on, and newAsyncHandler passes the name
        // along for each new handler.
        async().uiThread(runnable);
    }

    default SyHandler mainUiHandler() {
        return async().mainUiHandler();
    }

    default SyHandler newAsyncHandler(String name) {
        return async().newAsyncHandler(name);
    }

    ///////////////////////////////// gson() / http() /////////////////////////////////

    default String toJson(Object obj) {
        // Serializes with the shared gson module, the same one SySDKConfig uses for rule JSON.
        return gson().toJson(obj);
    }

    default void outerNetIp(CallbackListener<String> callback) {
        // The address arrives through the callback rather than as a return value.
        http().outerNetIp(callback);
    }
}
