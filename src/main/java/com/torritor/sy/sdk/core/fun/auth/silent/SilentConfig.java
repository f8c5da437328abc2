package com.torritor.sy.sdk.core.fun.auth.silent;

/**
 * 静默登录配置，经 LoginEvent#silentConfig 设置，LoginEvent#getSilentConfig 读取
 */
public class SilentConfig {
}
