package com.torritor.sy.sdk.core.entity;

/**
 * 游戏在 init(Activity, SyInitConfig, InitCallback) 时传入的初始化配置，目前没有配置项
 */
public class SyInitConfig {
}
