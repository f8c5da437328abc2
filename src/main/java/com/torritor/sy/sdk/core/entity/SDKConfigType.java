/*
 * Rule categories; SySDKConfig keys its cached rules by these values.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * SDK 配置中活动规则的类别（进入游戏、登录、支付成功、升级）
 */
public enum SDKConfigType {
    ENTER_GAME,
    LOGIN,
    PAY_SUCCESS,
    LEVEL_UP
}
