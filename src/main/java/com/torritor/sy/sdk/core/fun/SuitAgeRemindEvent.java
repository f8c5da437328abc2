package com.torritor.sy.sdk.core.fun;

/**
 * 适龄提醒事件，由 {@link SuitAgeRemind} 处理
 */
public interface SuitAgeRemindEvent {

    /**
     * 隐藏适龄图标（登录成功后）
     */
    default void closeSuitAge() {
    }

    /**
     * 重新显示适龄图标（登出后）
     */
    default void showSuitAgeAgain() {
    }
}
