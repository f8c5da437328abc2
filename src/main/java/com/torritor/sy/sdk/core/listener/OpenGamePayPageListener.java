/*
 * The game implements this to open its own recharge page when an SDK page asks.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * SDK 页面请求打开游戏自己的充值页面
 */
public interface OpenGamePayPageListener {

    void openGamePayPage();
}
