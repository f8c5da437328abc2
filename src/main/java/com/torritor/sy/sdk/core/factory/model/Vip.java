/*
 * Declares the VIP module: an asynchronous VIP query answered through a CallbackListener, and a
 * call that opens the VIP window.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.content.Context;

import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.torritor.sy.sdk.core.listener.CallbackListener;

/**
 * vip
 */
public interface Vip extends ModelFactory {

    /**
     * 查询当前用户是否是 vip，未登录时不回调
     */
    void isVIP(CallbackListener<Boolean> callbackListener);

    void showVIPWindows(Context context);
}
