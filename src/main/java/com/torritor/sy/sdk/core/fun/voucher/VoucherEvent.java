/*
 * Voucher hooks with no-op defaults; getVoucherContent returns null until an implementation
 * overrides it to supply the cached JSON.
 */
package com.torritor.sy.sdk.core.fun.voucher;

/**
 * 代金券事件，由 {@link VoucherImpl} 处理
 */
public interface VoucherEvent {

    /**
     * 请求可用代金券并缓存
     */
    default void checkVoucher() {
    }

    /**
     * 缓存的代金券 json
     */
    default String getVoucherContent() {
        return null;
    }
}
