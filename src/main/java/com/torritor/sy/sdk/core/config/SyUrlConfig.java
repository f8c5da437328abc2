/*
 * Holds the sy server address and the H5 page addresses. initConfig reads the address from
 * manifest meta-data into hostMap. requestInit then joins it with the page paths from ConfigParams
 * into urlMap, keeping any address saved earlier through put. getHost falls back to meta-data when
 * initConfig has not run, so suffixUrl also works before initialization.
 */
package com.torritor.sy.sdk.core.config;

import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.entity.WebUrlSuffix;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.ReqServer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务器地址与 H5 页面地址。
 * 服务器地址来自应用 manifest 的 meta-data {@link #META_BASE_URL}，页面地址 = 服务器地址 + 页面路径（ConfigParams），
 * 登录后服务器下发的页面地址通过 {@link #put(URLType, String)} 保存。
 */
public class SyUrlConfig {

    public static final String TAG = "sy-url";
    /**
     * manifest meta-data：sy 服务器地址
     */
    public static final String META_BASE_URL = "SY_BASE_URL";

    private final UtilFactory utilFactory;
    private ConfigParams configParams;
    private final Map<String, String> hostMap = new ConcurrentHashMap<>();
    private final Map<URLType, String> urlMap = Collections.synchronizedMap(new EnumMap<>(URLType.class));

    public SyUrlConfig(ConfigFactory configFactory, UtilFactory utilFactory, ConfigParams configParams) {
        this.utilFactory = utilFactory;
        this.configParams = configParams;
    }

    /**
     * 读取服务器地址
     */
    public void initConfig(ConfigParams configParams) {
        // A null argument keeps the params given to the constructor.
        if (configParams != null) {
            this.configParams = configParams;
        }
        String baseUrl = baseUrl();
        hostMap.put(ReqServer.SY_SERVER, baseUrl);
        Log.d(TAG, "initConfig: " + baseUrl);
    }

    /**
     * 由服务器地址和页面路径生成各 H5 页面地址，已保存的地址不覆盖
     */
    public void requestInit() {
        putDefault(URLType.LOGIN, WebUrlSuffix.LOGIN);
        // Silent login reuses the login page path.
        putDefault(URLType.SILENT_LOGIN, WebUrlSuffix.LOGIN);
        putDefault(URLType.PAY, WebUrlSuffix.PAY);
        putDefault(URLType.ANTI_ADDICTION, WebUrlSuffix.ANTI_ADDICTION);
        putDefault(URLType.BOX_ONE_KEY_LOGIN, WebUrlSuffix.BOX_ONE_KEY_LOGIN);
        putDefault(URLType.FLOAT_BALL_FUN_URL, WebUrlSuffix.FLOAT_BALL_FUN);
    }

    private void putDefault(URLType type, WebUrlSuffix suffix) {
        String url = suffixUrl(suffix);
        // Skips when no path is configured (empty url) or when the type already has an address, so
        // addresses the server supplied win over defaults.
        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(get(type))) {
            put(type, url);
        }
    }

    private String baseUrl() {
        return utilFactory.activity().getMetaData(META_BASE_URL, "");
    }

    /**
     * 服务的地址（如 {@link ReqServer#SY_SERVER}），未初始化时直接读取 meta-data
     */
    public String getHost(String server) {
        String host = hostMap.get(server);
        // A missing or empty entry reads meta-data again, which itself defaults to an empty
        // string.
        return TextUtils.isEmpty(host) ? baseUrl() : host;
    }

    /**
     * 服务器地址 + 页面路径，路径为空时返回空串
     */
    public String suffixUrl(WebUrlSuffix suffix) {
        String path = configParams == null ? null : configParams.getWebUrlMap().get(suffix);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String host = getHost(ReqServer.SY_SERVER);
        // Trims one trailing slash from the host and ensures one leading slash on the path.
        // Example: host 'base/' with path 'pay' or '/pay' gives 'base/pay'; an empty host gives
        // '/pay'.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + (path.startsWith("/") ? path : "/" + path);
    }

    public String vipWindowUrl() {
        return suffixUrl(WebUrlSuffix.VIP_WINDOW);
    }

    /**
     * 没有时返回 null
     */
    public String get(URLType type) {
        return urlMap.get(type);
    }

    /**
     * url 为 null 时移除
     */
    public void put(URLType type, String url) {
        // Storing null removes the entry, so a later requestInit can fill the type again.
        if (url == null) {
            urlMap.remove(type);
        } else {
            urlMap.put(type, url);
        }
    }

    public void remove(URLType type) {
        urlMap.remove(type);
    }
}
