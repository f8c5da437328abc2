package com.torritor.sy.sdk.core.factory.model;

import com.torritor.sy.sdk.core.factory.ModelFactory;

/**
 * 防沉迷模块（检查由登录后的 SyAntiAddictionEvent 事件触发）
 */
public interface AntiAddiction extends ModelFactory {
}
