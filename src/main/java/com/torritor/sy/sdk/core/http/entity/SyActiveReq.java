/*
 * Activation report body sent through ReqServer#active. Each setter stores one value and returns
 * this, so a report is built as one chain. The class has no getters, and its fields are read when
 * the JSON converter serializes it. Unset String and boxed fields stay null, while tablet is a
 * primitive that is always present and defaults to false.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 激活上报
 */
public class SyActiveReq {

    private String what;
    private String appId;
    private String deviceId;
    private String bundleId; // 包名
    private String channelId;
    private String uuid;
    private String deviceType;
    private String inIp; // 内网 ip
    /**
     * Primitive boolean, so it cannot be absent: a report that never calls setTablet still carries
     * false.
     */
    private boolean tablet; // 是否平板
    private String network;
    private String op; // 运营商
    private String osVersion;
    private String wifiName;
    private String androidId;
    private String idfv;
    private String mac;
    private String os;
    private String oaid;
    private String androidUuid;
    private String imei;
    private String jhChannel;
    private String androidId2;
    private String appKey;
    /**
     * Set together with setIntervalTime by the caller; nothing in this class links them, so either
     * may be null on its own.
     */
    private String intervalEvent; // 上一个事件
    /**
     * Boxed int milliseconds, so the largest gap it can hold is 2147483647 ms, about 24.8 days; a
     * longer gap cast down from a long would wrap.
     */
    private Integer intervalTime; // 距上一个事件的毫秒数
    private String extraData;
    /**
     * Kept as a String, not a number, so the caller decides its text form.
     */
    private String appkeyVersionCode;

    public SyActiveReq setWhat(String what) {
        this.what = what;
        return this;
    }

    public SyActiveReq setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public SyActiveReq setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SyActiveReq setBundleId(String bundleId) {
        this.bundleId = bundleId;
        return this;
    }

    public SyActiveReq setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public SyActiveReq setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public SyActiveReq setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public SyActiveReq setInIp(String inIp) {
        this.inIp = inIp;
        return this;
    }

    public SyActiveReq setTablet(boolean tablet) {
        this.tablet = tablet;
        return this;
    }

    public SyActiveReq setNetwork(String network) {
        this.network = network;
        return this;
    }

    public SyActiveReq setOp(String op) {
        this.op = op;
        return this;
    }

    public SyActiveReq setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public SyActiveReq setWifiName(String wifiName) {
        this.wifiName = wifiName;
        return this;
    }

    public SyActiveReq setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public SyActiveReq setIdfv(String idfv) {
        this.idfv = idfv;
        return this;
    }

    public SyActiveReq setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public SyActiveReq setOs(String os) {
        this.os = os;
        return this;
    }

    public SyActiveReq setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public SyActiveReq setAndroidUuid(String androidUuid) {
        this.androidUuid = androidUuid;
        return this;
    }

    public SyActiveReq setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public SyActiveReq setJhChannel(String jhChannel) {
        this.jhChannel = jhChannel;
        return this;
    }

    public SyActiveReq setAndroidId2(String androidId2) {
        this.androidId2 = androidId2;
        return this;
    }

    public SyActiveReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyActiveReq setIntervalEvent(String intervalEvent) {
        this.intervalEvent = intervalEvent;
        return this;
    }

    public SyActiveReq setIntervalTime(Integer intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    /**
     * Free-form text passed through unchanged; any structure inside it is up to the caller.
     */
    public SyActiveReq setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    public SyActiveReq setAppkeyVersionCode(String appkeyVersionCode) {
        this.appkeyVersionCode = appkeyVersionCode;
        return this;
    }
}
