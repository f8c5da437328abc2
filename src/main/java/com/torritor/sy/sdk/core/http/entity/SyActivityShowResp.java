/*
 * Holds the activity configuration returned by the server, which decides whether to show the
 * activity float and splash, and with what name and icon.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 活动配置
 */
public class SyActivityShowResp {

    /**
     * Primitive int, so an absent value stays 0, and getSumId, though declared Integer, autoboxes
     * it and never returns null.
     */
    private int sumId; // 没有活动时服务器不下发，按 0 存
    private Integer activityId;
    private String sumName;
    private String activityName;
    /**
     * floatType and flash are primitives that default to 0 when absent, so a missing value never
     * matches the 3 or 1 that turns display on.
     */
    private int floatType; // 3 显示活动浮标
    private String floatBackground; // 浮标图标
    private int flash; // 1 显示闪屏
    private Integer timing; // 1 定时再检查闪屏
    private Integer targetOnlineTime; // 目标在线时长，秒
    private Integer roleOnlineTime; // 角色在线时长，秒

    public Integer getSumId() {
        return sumId;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public String getSumName() {
        return sumName;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getFloatType() {
        return floatType;
    }

    public String getFloatBackground() {
        return floatBackground;
    }

    public int getFlash() {
        return flash;
    }

    public Integer getTiming() {
        return timing;
    }

    public Integer getTargetOnlineTime() {
        return targetOnlineTime;
    }

    public Integer getRoleOnlineTime() {
        return roleOnlineTime;
    }
}
