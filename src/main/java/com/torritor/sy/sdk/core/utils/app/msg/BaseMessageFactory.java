/*
 * Declares app identity and device identifiers, including OAID retrieval with a persisted local
 * UUID as fallback, plus extra device data as a map or as JSON.
 */
package com.torritor.sy.sdk.core.utils.app.msg;

import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;

import java.util.Map;

/**
 * 应用与设备信息
 */
public interface BaseMessageFactory {

    /**
     * manifest meta-data SY_APP_KEY
     */
    String appKey();

    /**
     * 应用名称
     */
    String appName();

    /**
     * manifest meta-data SY_CHANNEL_ID
     */
    String channelId();

    /**
     * 设备标识: imei, oaid, androidId, localUUID 中第一个不为空的
     */
    String deviceId();

    /**
     * Android ID, or "" when the system returns none.
     */
    String androidId();

    /**
     * IMEI, or "" when it cannot be read.
     */
    String imei();

    /**
     * 已保存的 oaid, 没有时为空字符串
     */
    String oaid();

    /**
     * 获取 oaid 后回调
     */
    void syncOAID(RequestOAIDCallback callback);

    /**
     * oaid 为空时使用 {@link #localUUID()}
     */
    String oaIdForUUID();

    /**
     * 本机生成并保存的 UUID
     */
    String localUUID();

    String getSdkVersion();

    /**
     * 应用的 versionCode
     */
    String appKeyVersion();

    String getAppVersionName();

    /**
     * The device manufacturer and model.
     */
    String getDeviceName();

    /**
     * 设备附加信息, 每次返回新的 Map
     */
    Map<String, String> getExtraDataMap();

    /**
     * {@link #getExtraDataMap()} 的 json
     */
    String getExtraData();
}
