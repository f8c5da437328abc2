/*
 * Contract for a utility module whose constructorInit runs once, after all modules exist.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * 工具模块：所有模块创建完成后调用一次 {@link #constructorInit()}
 */
public interface UtilModule {

    void constructorInit();
}
