/*
 * Float ball hooks with empty or null-returning defaults, so calling one that is not overridden
 * does nothing; FloatBallImpl is named as the handler.
 */
package com.torritor.sy.sdk.core.fun.floatball;

import android.app.Activity;

import com.torritor.sy.sdk.core.fun.floatball.active.ActiveConfig;
import com.torritor.sy.sdk.core.fun.floatball.popup.AirBubblesConfig;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigResp;

/**
 * 悬浮球事件，由 {@link FloatBallImpl} 处理
 */
public interface FloatBallEvent {

    /**
     * 显示悬浮球
     *
     * @param isLoginSuccess 是否是登录成功后显示（触发气泡的登录检查）
     */
    default void floatPopupShow(Activity activity, boolean isLoginSuccess) {
    }

    default void floatPopupDismiss() {
    }

    /**
     * 保存悬浮球是否显示的开关，下次显示时生效
     */
    default void setFloatShowStatus(boolean isFloatShow) {
    }

    /**
     * 重新检查悬浮球图标与红点
     */
    default void notifyFloatStatusCheck() {
    }

    /**
     * The default returns null, so callers must handle a missing ActiveConfig.
     */
    default ActiveConfig getActiveFloatConfig() {
        return null;
    }

    /**
     * 向服务器获取气泡配置
     */
    default void getBubbleConfig() {
    }

    /**
     * 强提醒的文章已读
     */
    default void notifyRemindReadArticleId(String articleId) {
    }

    default void setAirBubblesConfig(SyBubbleConfigResp.FloatBubbleListDTO bubbleListDTO) {
    }

    default void floatCheckAirBubbles() {
    }

    /**
     * Null by default, meaning no bubble config is known.
     */
    default SyBubbleConfigResp.FloatBubbleListDTO floatAirBubblesConfig() {
        return null;
    }

    default void floatAirBubblesShow() {
    }

    default void floatAirBubblesDismiss() {
    }

    /**
     * AirBubblesConfig.TimeCheckListener.timeOut is called on the main thread once a bubble has
     * shown for its configured time.
     */
    default void floatAirBubblesTimeListener(AirBubblesConfig.TimeCheckListener timeListener) {
    }

    /**
     * 是否允许显示悬浮球，关闭时立即移除
     */
    default void floatShowEnable(boolean enable) {
    }
}
