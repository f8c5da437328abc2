/*
 * Translates the server's numeric loginType into a mode. The two box modes also supply the factory
 * that describes their box app, and every other mode inherits the null factory. getForIndex scans
 * all constants and falls back to NONE.
 */
package com.torritor.sy.sdk.core.fun.auth;

import com.torritor.sy.sdk.core.fun.box.BoxModule;
import com.torritor.sy.sdk.core.fun.box.bt.BtBox;
import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;

/**
 * 服务器配置的登录方式（SdkConfig.loginType）
 */
public enum LoginType {
    // 默认玩心登录
    NONE(0),
    // 玩心盒子授权登录
    WX_BOX(1) {
        @Override
        public GameBoxFactory getGameBoxFactory() {
            // Creates a new factory on each call; there is no shared instance.
            return new BoxModule.WxBoxFactory();
        }
    },
    // BT盒子授权登录
    BT_BOX(4) {
        @Override
        public GameBoxFactory getGameBoxFactory() {
            return new BtBox.Factory();
        }
    },
    // 微信授权登录
    WECHAT_LOGIN(5),
    // 静默登录
    SILENT_LOGIN(6);

    private final int index;

    LoginType(int index) {
        this.index = index;
    }

    /**
     * 盒子登录方式对应的盒子，其他方式为 null
     */
    public GameBoxFactory getGameBoxFactory() {
        return null;
    }

    /**
     * 未知的值按默认登录处理
     */
    public static LoginType getForIndex(int index) {
        // Linear scan over the constants. For example, 4 yields BT_BOX, while 2 matches none of 0,
        // 1, 4, 5 or 6 and yields NONE.
        for (LoginType type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return NONE;
    }
}
