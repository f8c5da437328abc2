/*
 * Report body for a floating-ball click; unlike the other request classes its setters return void,
 * so it is filled statement by statement rather than chained.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 悬浮球点击上报
 */
public class SyClickMessageReq {

    private FloatClickType event;
    private String appKey;
    private String deviceId;
    private Integer userId;
    private String os;

    public void setEvent(FloatClickType event) {
        this.event = event;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    /**
     * 悬浮球点击类型
     */
    public enum FloatClickType {
        // 带强提醒的点击
        BALL_WITH_STRONG_REMIND,
        // 普通点击
        BALL_WITHOUT_STRONG_REMIND
    }
}
