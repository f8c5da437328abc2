/*
 * Acts as a rewarded-ad plug-in that never shows anything. Loading an ad immediately reports a
 * finished play with the reward granted, on the caller's thread. Along the way it records the ad
 * code id it was asked for. Init is tracked only as a flag, and preload, listener registration and
 * the debug view do nothing.
 */
package com.torritor.sy.sdk.plugin;

import android.app.Activity;
import android.app.Application;

import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.fun.inner.ad.OnInnerAdPlayFinishListener;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.plugin.inner.ad.InnerAdPlugin;

/**
 * Test-only rewarded-ad plug-in at InnerAD.CLASS_PATH; absent to the SDK unless a test sets {@link #on}.
 * It "plays" the ad at once: a full view, reward granted.
 */
public class InnerAdPluginInstance implements InnerAdPlugin {
    public static volatile boolean on;
    private static final InnerAdPluginInstance INSTANCE = new InnerAdPluginInstance();
    /**
     * Set by either init overload and reported by isInit. Nothing resets it, and INSTANCE is
     * shared, so once set it stays true for later tests.
     */
    private volatile boolean init;
    /**
     * Holds the ad code id from the most recent loadRewardAdVideo call, and stays null until the
     * first call.
     */
    public volatile String adCodeId;

    public static InnerAdPluginInstance getInstance() {
        if (!on) throw new IllegalStateException("test plug-in off");
        return INSTANCE;
    }

    @Override public void registerAdLoadResultListener(CallbackListener<String> listener) { }
    @Override public void init(Application a) { init = true; }
    @Override public void init(Activity a) { init = true; }
    @Override public boolean isInit() { return init; }
    @Override public Integer sdkTypeId() { return 1; }
    /**
     * Preload keeps nothing, so loadRewardAdVideo works the same whether or not preload ran first.
     */
    @Override public void preload(Activity a, RequestParams params, String orderSn) { }

    @Override
    public void loadRewardAdVideo(Activity activity, RequestParams params, String orderSn, OnInnerAdPlayFinishListener listener) {
        // params must be non-null: a null params throws here, before the listener is ever called.
        adCodeId = params.getAdCodeId();
        // The listener runs synchronously with true and the same orderSn it was given. The caller
        // therefore sees the finish before loadRewardAdVideo returns.
        listener.onPlayFinish(true, orderSn);
    }

    @Override public void showDebugView(Activity a) { }
}
