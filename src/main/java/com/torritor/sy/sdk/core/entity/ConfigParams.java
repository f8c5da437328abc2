/*
 * Carries the H5 page paths keyed by WebUrlSuffix; setWebUrlMap turns null into an empty map, so
 * getWebUrlMap never returns null.
 */
package com.torritor.sy.sdk.core.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 工厂提供给 ConfigFactory 的配置：H5 页面路径（见 AbstractSySDKFactory.makeWebUrlMap）
 */
public class ConfigParams {

    private Map<WebUrlSuffix, String> webUrlMap = new HashMap<>();

    public Map<WebUrlSuffix, String> getWebUrlMap() {
        return webUrlMap;
    }

    public ConfigParams setWebUrlMap(Map<WebUrlSuffix, String> webUrlMap) {
        this.webUrlMap = webUrlMap == null ? new HashMap<>() : webUrlMap;
        return this;
    }
}
