/*
 * Declares the exit module: exitApp runs the whole exit flow itself, while exitAppForResult only
 * reports the player's choice through ExitCallback and leaves quitting to the game.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.ModelFactory;

/**
 * 退出游戏
 */
public interface AppExit extends ModelFactory {

    /**
     * 弹出退出确认，确认后结束 SDK 的页面并退出进程
     */
    void exitApp(Activity activity);

    /**
     * 弹出退出确认，结果交给游戏处理（不退出进程）
     */
    void exitAppForResult(Activity activity, ExitCallback exitCallback);

    interface ExitCallback {

        /**
         * @param isExit {@code true} 玩家确认退出
         */
        void exitResult(boolean isExit);
    }
}
