/*
 * Holds the activity float state. The show flag and icon url live in volatile fields set from
 * other threads, while whether the activity was clicked is kept in SharedPreferences, so it
 * survives restarts until clearStatus removes it.
 */
package com.torritor.sy.sdk.core.fun.floatball.active;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torritor.sy.sdk.core.factory.UtilFactory;

/**
 * 活动浮标：活动配置要求时，悬浮球换成活动图标，第一次点击打开活动页
 */
public class ActiveConfig {

    public static final String TAG = "sy-float-active";
    private static final String SP_CLICK_KEY = "active_is_click";
    private final UtilFactory utilFactory;
    private volatile boolean show = false;
    private volatile String iconUrl;

    public ActiveConfig(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    private SharedPreferences sp() {
        // Each access looks up the preferences by TAG through utilFactory.
        return utilFactory.activity().sp(TAG);
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 需要显示且有图标时才换图标
     */
    public boolean isChangeIcon() {
        // Example: show true with an empty or null iconUrl gives false, so the normal icon stays.
        return show && !TextUtils.isEmpty(iconUrl);
    }

    /**
     * 本次活动是否已点击过
     */
    public boolean isClick() {
        return sp().getBoolean(SP_CLICK_KEY, false);
    }

    public void setOnclick() {
        sp().edit().putBoolean(SP_CLICK_KEY, true).apply();
    }

    /**
     * 新的活动配置到来时清除点击状态
     */
    public void clearStatus() {
        sp().edit().remove(SP_CLICK_KEY).apply();
    }
}
