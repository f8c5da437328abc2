/*
 * Generic callback that delivers the data of type T from an SDK interface request.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * SDK 接口请求结果回调
 *
 * @param <T> 结果类型
 */
public interface SDKInterfaceCallback<T> {

    void callback(T data);
}
