/*
 * One shared, mutable holder for the current float activity and bubble data. getInstance always
 * hands out the eagerly created INSTANCE, and setters return it for chaining. Values stay until
 * they are overwritten, because nothing in the class resets them, and every field starts null.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 悬浮球上报用的当前活动、气泡信息（全局唯一）
 */
public class FloatReportMessage {

    /**
     * Created at class initialization, so getInstance never returns null.
     */
    private static final FloatReportMessage INSTANCE = new FloatReportMessage();

    private Integer sumId;
    private Integer activityId;
    private String sumName;
    private String activityName;
    private Integer bubbleId;
    private String bubbleName;

    public static FloatReportMessage getInstance() {
        return INSTANCE;
    }

    public Integer getSumId() {
        return sumId;
    }

    /**
     * Chaining example: getInstance().setSumId(3).setActivityId(7) updates the shared object twice
     * and returns it each time.
     */
    public FloatReportMessage setSumId(Integer sumId) {
        this.sumId = sumId;
        return this;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public FloatReportMessage setActivityId(Integer activityId) {
        this.activityId = activityId;
        return this;
    }

    public String getSumName() {
        return sumName;
    }

    public FloatReportMessage setSumName(String sumName) {
        this.sumName = sumName;
        return this;
    }

    public String getActivityName() {
        return activityName;
    }

    public FloatReportMessage setActivityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    public Integer getBubbleId() {
        return bubbleId;
    }

    public FloatReportMessage setBubbleId(Integer bubbleId) {
        this.bubbleId = bubbleId;
        return this;
    }

    public String getBubbleName() {
        return bubbleName;
    }

    public FloatReportMessage setBubbleName(String bubbleName) {
        this.bubbleName = bubbleName;
        return this;
    }
}
