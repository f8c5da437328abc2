/*
 * Builds a String-keyed map through a chain of put calls. LinkedHashMap keeps insertion order, and
 * build returns the builder's own map, not a copy.
 */
package com.torritor.sy.sdk.core.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map 工具
 */
public class MapUtil {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Object> map = new LinkedHashMap<>();

        public Builder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return map;
        }
    }
}
