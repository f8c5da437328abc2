package com.torritor.sy.sdk.core.fun.vip;

import android.content.Context;

import com.torritor.sy.sdk.core.web.pay.entity.PayFinishInfo;

/**
 * vip 事件，由 {@link VipModel} 处理
 */
public interface VipEvent {

    /**
     * 支付成功后弹出 vip 页面（每个用户一次）
     */
    default void vipShowPopup(Context context, PayFinishInfo info) {
    }
}
