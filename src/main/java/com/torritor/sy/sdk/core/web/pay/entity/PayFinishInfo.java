/*
 * Read-only data the payment page sends on success; fields are filled only by deserialization, and
 * any of them, vipLink included, may be null.
 */
package com.torritor.sy.sdk.core.web.pay.entity;

/**
 * 收银台页面支付成功时传来的信息
 */
public class PayFinishInfo {
    // SDK 订单号
    private String ywOrderSn;
    private Integer uid;
    // 支付后弹出的 VIP 页面链接
    private String vipLink;

    public String getYwOrderSn() {
        return ywOrderSn;
    }

    public Integer getUid() {
        return uid;
    }

    public String getVipLink() {
        return vipLink;
    }
}
