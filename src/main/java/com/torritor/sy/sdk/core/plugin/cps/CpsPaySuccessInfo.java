/*
 * Serializable snapshot of a paid order for CPS plugins, read from a DbOrderInfo in the
 * constructor. Only price can be replaced afterwards; the other fields keep the constructor's
 * values.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付成功上报给 Cps 的信息, 金额默认为分 (见 @MoneyType)
 */
public class CpsPaySuccessInfo implements Serializable {

    private String orderSn;
    private BigDecimal price;
    private String productId;
    private String productName;
    private Integer userId;
    private String payType;

    /**
     * orderInfo must not be null, because every field is read from it.
     */
    public CpsPaySuccessInfo(DbOrderInfo orderInfo) {
        this.orderSn = orderInfo.getOrderSn();
        // A null total fee leaves price null instead of throwing on unboxing; otherwise
        // BigDecimal.valueOf wraps the fee unchanged.
        this.price = orderInfo.getTotalFee() == null ? null : BigDecimal.valueOf(orderInfo.getTotalFee());
        this.productId = orderInfo.getProductId();
        this.productName = orderInfo.getProduct();
        this.userId = orderInfo.getUserId();
        this.payType = orderInfo.getPayType();
    }

    public String getOrderSn() {
        return orderSn;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getPayType() {
        return payType;
    }
}
