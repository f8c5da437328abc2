/*
 * Mutable bean for one app-market in-app purchase started from the cashier page: SDK order number,
 * product id and name, price and extra JSON text. Unlike AmLoginInfo, its setters return void, so
 * calls cannot be chained.
 */
package com.torritor.sy.sdk.core.plugin.am;

import java.math.BigDecimal;

/**
 * 收银台页面发起的应用市场内购信息
 */
public class ThirdPayInfo {

    /**
     * SDK 订单号
     */
    private String orderSn;
    private String productId;
    private String productName;
    /**
     * 金额(分)
     */
    private BigDecimal price;
    /**
     * 其他数据（json）
     */
    private String extra;

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Price is held in fen, as the field comment states, so 6 yuan is stored as 600.
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
