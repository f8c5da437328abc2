/*
 * Exit hooks whose bodies are empty by default, so an implementer overrides only what it needs;
 * AppExitImpl overrides all five.
 */
package com.torritor.sy.sdk.core.fun.exit;

import android.app.Activity;

/**
 * 退出事件，由 {@link AppExitImpl} 处理
 */
public interface ExitEvent {

    /**
     * 登录后初始化退出弹窗的配置
     */
    default void checkExitConfig() {
    }

    /**
     * 结束 SDK 的页面并退出进程
     */
    default void eventExitApp() {
    }

    /**
     * 记录 SDK 打开的 Activity
     */
    default void exitEventRecordActivity(Activity activity) {
    }

    /**
     * Stops tracking an activity recorded earlier.
     */
    default void exitEventRemoveActivity(Activity activity) {
    }

    /**
     * 结束所有已记录的 Activity
     */
    default void finishAllActivity() {
    }
}
