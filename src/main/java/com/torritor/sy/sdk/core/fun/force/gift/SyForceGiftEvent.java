/*
 * Force-gift hooks to save a page url, open it and clear the cache; all default to no-op.
 */
package com.torritor.sy.sdk.core.fun.force.gift;

import android.app.Activity;

/**
 * 强更礼包事件，由 {@link ForceGiftFunction} 处理
 */
public interface SyForceGiftEvent {

    default void forceGiftSaveUrl(String url) {
    }

    default void forceGiftOpenPage(Activity activity) {
    }

    default void forceGiftClearCache() {
    }
}
