/*
 * Keys for H5 page addresses stored in SyUrlConfig; some get defaults from page paths, the rest
 * only through put.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * SDK 打开的各个 H5 页面，作为 webUrl() 中链接的键
 */
public enum URLType {
    LOGIN,
    SILENT_LOGIN,
    PAY,
    ANTI_ADDICTION,
    BOX_ONE_KEY_LOGIN,
    // 登录成功后由服务器下发的链接
    VOUCHER,
    FLOAT_BALL_FUN_URL,
    ACTIVE_LINK_SUMMARY,
    ACTIVE_LINK_FLASH,
    ACTIVE_LINK_CORP_WECHAT,
    // 强更礼包页
    UPDATE_GIFT_URL
}
