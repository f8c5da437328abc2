/*
 * Declares the activity events: recording which splash screens were already shown by uuid,
 * checking the activity config after entering the game, and opening the corp-WeChat page.
 */
package com.torritor.sy.sdk.core.fun.active;

import com.torritor.sy.sdk.core.entity.RoleMessage;

import java.util.Set;

/**
 * 活动事件，由 {@link SyActiveImpl} 处理
 */
public interface SyActiveEvent {

    /**
     * 已显示过的闪屏 uuid
     */
    default Set<String> getShowFlashIds() {
        // Null by default, so a caller must handle a missing set when no activity module is
        // registered.
        return null;
    }

    default void setAlreadyShowFlashId(String uuid) {
    }

    /**
     * 进入游戏后检查活动配置
     */
    default void checkActiveConfig(RoleMessage roleMessage) {
    }

    /**
     * 显示企微页面
     */
    default void showCorpWechat() {
    }
}
