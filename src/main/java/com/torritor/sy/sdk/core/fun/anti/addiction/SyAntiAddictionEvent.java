package com.torritor.sy.sdk.core.fun.anti.addiction;

/**
 * 防沉迷事件，由 {@link AntiAddictionImpl} 处理
 */
public interface SyAntiAddictionEvent {

    /**
     * 开启防沉迷轮询
     */
    default void checkAnti() {
    }

    /**
     * 保存防沉迷弹窗页面链接
     */
    default void saveAntiUrl(String url) {
    }
}
