package com.torritor.sy.sdk.core.fun.inner.ad;

import android.app.Activity;

/**
 * 内置广告事件，由 {@link InnerAdModuleImpl} 处理
 */
public interface InnerAdEvent {

    /**
     * 显示广告插件的调试界面
     */
    default void innerAdShowDebugView(Activity activity) {
    }
}
