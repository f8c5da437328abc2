// Stand-in for the fusion host's debug config (com.torritor.fx.sdk.core), which is not served.
package com.torritor.fx.sdk.core.listener;

/**
 * 宿主侧的调试配置：渠道返回它时宿主处于调试环境。
 */
public interface DebugConfig {
    // 调试环境的名称/配置
    String getConfig();
}
