/*
 * Keys of the ConfigParams path map; SyUrlConfig.suffixUrl joins the path under each key to the
 * server address.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * H5 页面在服务器上的路径，见 AbstractSySDKFactory.makeWebUrlMap
 */
public enum WebUrlSuffix {
    LOGIN,
    PAY,
    VIP_WINDOW,
    CUSTOMER,
    GIFT,
    NEW_GAME,
    PERSONAL,
    FLOAT_BALL_FUN,
    ANTI_ADDICTION,
    BOX_ONE_KEY_LOGIN,
    BOX_AUTHORIZATION_URL,
    PERSONAL_INFORMATION_PROTECTION,
    LOGOUT_URL
}
