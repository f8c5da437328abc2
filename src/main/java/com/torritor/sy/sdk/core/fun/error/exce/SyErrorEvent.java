package com.torritor.sy.sdk.core.fun.error.exce;

import android.app.Application;

/**
 * 异常事件，由 {@link SyErrorImpl} 处理
 */
public interface SyErrorEvent {

    /**
     * 安装未捕获异常的处理
     */
    default void syErrorInitApplication(Application application) {
    }

    /**
     * 记录 SDK 内部捕获的异常
     */
    default void throwErr(Throwable e) {
    }
}
