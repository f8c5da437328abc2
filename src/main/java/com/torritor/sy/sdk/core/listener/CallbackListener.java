/*
 * Generic single-method callback that hands one result of type T to invoke.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * 通用结果回调
 *
 * @param <T> 结果类型
 */
public interface CallbackListener<T> {

    void invoke(T t);
}
