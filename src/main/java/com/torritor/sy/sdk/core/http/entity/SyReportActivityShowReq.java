/*
 * Tracking-event report body: an event name plus app, user and device identity, with the event
 * parameters and the device details each passed as a ready-made JSON string; setters chain by
 * returning this.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 埋点事件上报
 */
public class SyReportActivityShowReq {

    private String event; // 事件名
    private String appKey;
    /**
     * userId is a String here, while most other request bodies hold it as an Integer, so callers
     * convert it themselves.
     */
    private String userId;
    private String deviceId;
    private String deviceName;
    private String os;
    private String systemVersion;
    /**
     * Both JSON fields are plain strings, so the caller must build valid JSON before setting them;
     * nothing here checks it.
     */
    private String extraData; // 事件参数 json
    private String clientExtraData; // 设备信息 json

    public SyReportActivityShowReq setEvent(String event) {
        this.event = event;
        return this;
    }

    public SyReportActivityShowReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyReportActivityShowReq setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SyReportActivityShowReq setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SyReportActivityShowReq setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public SyReportActivityShowReq setOs(String os) {
        this.os = os;
        return this;
    }

    public SyReportActivityShowReq setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    public SyReportActivityShowReq setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    public SyReportActivityShowReq setClientExtraData(String clientExtraData) {
        this.clientExtraData = clientExtraData;
        return this;
    }
}
