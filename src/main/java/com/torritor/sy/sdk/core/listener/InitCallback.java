/*
 * Callback invoked once initialization has finished; no result is passed.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * 初始化完成回调
 */
public interface InitCallback {

    void initFinish();
}
