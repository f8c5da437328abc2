/*
 * Tracking event names, reported through name(), so renaming or re-spelling any constant changes
 * the text the server receives; existing constants must stay exactly as written.
 */
package com.torritor.sy.sdk.core.fun.report;

/**
 * 打点事件，上报时使用 {@link #name()} 作为事件名
 */
public enum ReportEnum {
    // 打开应用
    LOGIN_OPEN_APP,
    // 个人信息保护（激活）
    LOGIN_PERSON_INFO_PROTECT,
    // 调起登录
    LOGIN_MAIN_BEGIN,
    // 登录成功
    LOGIN_SUCCESS,
    // 盒子授权弹窗：展示、点击授权、点击其他方式登录
    LOGIN_MAIN_BOX_AUTHORIZE_SHOW,
    LOGIN_MAIN_BOX_AUTHORIZE_CLICK,
    LOGIN_MAIN_BOX_AUTHORIZE_OHTER_CLICK,
    // 退出弹窗：展示、点击再想想、点击退出
    LOGIN_EXIT_SHOW,
    LOGIN_EXIT_THINK_CLICK,
    LOGIN_EXIT_EXIT_CLICK,
    // 悬浮球：普通点击、活动点击、活动曝光、气泡点击、气泡曝光
    SDK_FLOAT_NORMAL,
    SDK_FLOAT_ACTIVITY,
    SDK_FLOAT_ACTIVITY_EXPOSE,
    SDK_FLOAT_BUBBLE,
    SDK_FLOAT_BUBBLE_EXPOSE
}
