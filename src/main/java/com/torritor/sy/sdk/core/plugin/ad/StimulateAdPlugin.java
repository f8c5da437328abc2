package com.torritor.sy.sdk.core.plugin.ad;

/**
 * 激励广告插件
 */
public interface StimulateAdPlugin {
}
