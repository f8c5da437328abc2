/*
 * Describes one box app. BoxModule's one-key check treats the box as usable only when isInstall
 * returns true.
 */
package com.torritor.sy.sdk.core.fun.box.listener;

import android.net.Uri;

/**
 * 一种游戏盒子应用的信息
 */
public interface GameBoxFactory {

    boolean isInstall();

    String getBoxPackage();

    String getBoxName();

    /**
     * 调起盒子授权登录的链接，盒子以 authCode 返回授权码
     */
    Uri getOneKeyLoginBoxUrl();
}
