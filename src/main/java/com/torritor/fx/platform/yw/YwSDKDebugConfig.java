/*
 * Adapts the SDK's own debug config to the fusion host's DebugConfig type, reading the wrapped
 * object's value on every getConfig call.
 */
package com.torritor.fx.platform.yw;

import com.torritor.fx.sdk.core.listener.DebugConfig;

/**
 * 把 SDK 的调试配置交给融合宿主
 */
public class YwSDKDebugConfig implements DebugConfig {

    private final com.torritor.sy.sdk.core.listener.DebugConfig debugConfig;

    public YwSDKDebugConfig(com.torritor.sy.sdk.core.listener.DebugConfig debugConfig) {
        this.debugConfig = debugConfig;
    }

    @Override
    public String getConfig() {
        return debugConfig.getConfig();
    }
}
