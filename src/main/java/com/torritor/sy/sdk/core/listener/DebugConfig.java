package com.torritor.sy.sdk.core.listener;

/**
 * 调试配置：不为 null 时表示当前为调试包
 */
public interface DebugConfig {

    /**
     * 当前调试环境（如服务器地址），显示在调试弹窗中
     */
    String getConfig();
}
