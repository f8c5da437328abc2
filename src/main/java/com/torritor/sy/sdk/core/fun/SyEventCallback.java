/*
 * Gathers every module's event interface into one type, so a single object can stand for all SDK
 * events. Each inherited event method carries an empty default, and the four cloud-app methods get
 * defaults here as well. An implementer overrides only the events it handles, and every other call
 * stays a no-op or returns a neutral value.
 */
package com.torritor.sy.sdk.core.fun;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.torritor.sy.sdk.core.fun.active.SyActiveEvent;
import com.torritor.sy.sdk.core.fun.anti.addiction.SyAntiAddictionEvent;
import com.torritor.sy.sdk.core.fun.auth.LoginEvent;
import com.torritor.sy.sdk.core.fun.box.BoxEvent;
import com.torritor.sy.sdk.core.fun.error.exce.SyErrorEvent;
import com.torritor.sy.sdk.core.fun.exit.ExitEvent;
import com.torritor.sy.sdk.core.fun.floatball.FloatBallEvent;
import com.torritor.sy.sdk.core.fun.force.gift.SyForceGiftEvent;
import com.torritor.sy.sdk.core.fun.inner.ad.InnerAdEvent;
import com.torritor.sy.sdk.core.fun.pay.PayEventCallback;
import com.torritor.sy.sdk.core.fun.red.packets.RedPacketEvent;
import com.torritor.sy.sdk.core.fun.report.DataReportEvent;
import com.torritor.sy.sdk.core.fun.splash.SplashEvent;
import com.torritor.sy.sdk.core.fun.update.ApkUpdateEvent;
import com.torritor.sy.sdk.core.fun.vip.VipEvent;
import com.torritor.sy.sdk.core.fun.voucher.VoucherEvent;
import com.torritor.sy.sdk.core.plugin.cloudapp.CloudAppEvent;
import com.torritor.sy.sdk.core.web.SDKWebView;

/**
 * 所有模块事件的集合，{@link com.torritor.sy.sdk.core.SyGlobalUtils#event()} 即它的代理：
 * 每个调用交给实现该方法所在事件接口的模块，没有模块时什么也不做并返回默认值。
 * <p>
 * 事件方法在这里都有空的默认实现，实现本接口的类只需要重写自己处理的事件。
 */
public interface SyEventCallback extends
        SuitAgeRemindEvent,
        SyErrorEvent,
        ExitEvent,
        ApkUpdateEvent,
        SyActiveEvent,
        SyAntiAddictionEvent,
        LoginEvent,
        FloatBallEvent,
        SyForceGiftEvent,
        InnerAdEvent,
        PayEventCallback,
        RedPacketEvent,
        DataReportEvent,
        SplashEvent,
        VipEvent,
        VoucherEvent,
        BoxEvent,
        CloudAppEvent {

    /**
     * No-op by default, so a login success causes no cloud-app work unless a cloud-app
     * implementation overrides this.
     */
    @Override
    default void cloudAppOnLoginSuccess() {
    }

    @Override
    default void cloudAppRegisterWeb(SDKWebView web, Activity activity) {
    }

    /**
     * Returns false by default, so no web request is treated as intercepted unless an
     * implementation overrides this check.
     */
    @Override
    default boolean cloudAppWebUrlIsIntercept(WebResourceRequest request) {
        return false;
    }

    /**
     * Returns null, so no replacement response is produced by default. Keep it consistent with
     * cloudAppWebUrlIsIntercept when overriding either one.
     */
    @Override
    default WebResourceResponse cloudAppWebUrlIntercept(WebResourceRequest request) {
        return null;
    }
}
