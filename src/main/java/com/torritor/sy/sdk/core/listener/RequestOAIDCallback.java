/*
 * Receives the OAID string; per its note, failure gives an empty string rather than null.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * oaid 获取回调，获取失败时为空串
 */
public interface RequestOAIDCallback {

    void callback(String oaid);
}
