/*
 * Supplies the SDK entry point: one JDK dynamic proxy of SdkFactory, whose calls are all handled
 * by a single YwSDK instance acting as its invocation handler. YwSDK shows a tip dialog after
 * Activity init, offers the server host as debug config only in debug builds, and chooses the
 * bundled splash video.
 */
package com.torritor.sy.sdk;

import android.app.Activity;

import com.torritor.sy.sdk.core.AbstractSySDKFactory;
import com.torritor.sy.sdk.core.entity.SyInitConfig;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.UriTipDialog;
import com.torritor.sy.sdk.core.fun.splash.config.SplashConfig;
import com.torritor.sy.sdk.core.fun.splash.config.VideoSplashConfig;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.listener.InitCallback;
import com.torritor.wx.fx.sdk.R;

import java.lang.reflect.Proxy;

/**
 * SDK 入口：{@link #getInstance()} 返回游戏使用的 {@link SdkFactory}
 */
public class YwSDK extends AbstractSySDKFactory {

    private static volatile SdkFactory instance;

    /**
     * SdkFactory 的代理，调用由唯一的 YwSDK 工厂分发（只创建一次）
     */
    public static SdkFactory getInstance() {
        // Double-checked locking on the volatile field means only one proxy and one YwSDK are
        // created, even when threads race here.
        if (instance == null) {
            synchronized (YwSDK.class) {
                if (instance == null) {
                    instance = (SdkFactory) Proxy.newProxyInstance(SdkFactory.class.getClassLoader(),
                            new Class<?>[]{SdkFactory.class}, new YwSDK());
                }
            }
        }
        return instance;
    }

    private YwSDK() {
    }

    @Override
    public void init(Activity activity, SyInitConfig config, InitCallback callback) {
        // The parent's init runs first, and the tip dialog is shown as soon as it returns.
        super.init(activity, config, callback);
        // 调试包显示服务器地址等信息
        UriTipDialog.show(activity);
    }

    /**
     * setDebug(true) 后为调试包，配置为服务器地址
     */
    @Override
    protected DebugConfig getDebugConfig(UtilFactory factory) {
        if (!isDebug) {
            return null;
        }
        // The host is looked up each time getConfig runs, not when this lambda is created.
        return () -> factory.config().webUrl().getHost(ReqServer.SY_SERVER);
    }

    @Override
    protected SplashConfig getSplashConfig() {
        // The same video resource serves both landscape and portrait.
        return new VideoSplashConfig()
                .setVideoLandscape(R.raw.sy_splash_video)
                .setVideoPortrait(R.raw.sy_splash_video);
    }
}
