/*
 * Payment request built by the game with fluent setters and passed whole to the cashier page;
 * being Serializable, it travels as a single object. Fields marked @NotEmpty are the ones a
 * NotEmpty check requires, and the rest may stay null. The amount is in whole cents.
 */
package com.torritor.sy.sdk.core.fun.pay;

import com.torritor.android.lib.util.verify.NotEmpty;

import java.io.Serializable;

/**
 * 游戏发起支付的参数，原样交给收银台页面；带 {@link NotEmpty} 的为必填
 */
public class PayInfo implements Serializable {
    // 游戏方订单号
    @NotEmpty
    private String cpTradeSn;
    // 金额，单位分
    @NotEmpty
    private Integer totalFee;
    @NotEmpty
    private String productId;
    // 商品名
    @NotEmpty
    private String product;
    // 商品描述
    private String body;
    /**
     * serverId is required, while serverName below is optional.
     */
    @NotEmpty
    private String serverId;
    private String serverName;
    // 角色 id
    @NotEmpty
    private String appRoleId;
    // 角色名
    @NotEmpty
    private String appRoleName;
    // 游戏服务器的发货通知地址
    private String notifyUrl;
    // 透传参数，发货通知时原样带回
    private String extra;
    // 当前用户的 token，支付时由 SDK 填入
    private String accessToken;

    /**
     * Setters return this and there are no getters, so the fields are reachable only through
     * serialization or reflection.
     */
    public PayInfo setCpTradeSn(String cpTradeSn) {
        this.cpTradeSn = cpTradeSn;
        return this;
    }

    /**
     * Whole cents: a 6.00 price is 600.
     */
    public PayInfo setTotalFee(Integer totalFee) {
        this.totalFee = totalFee;
        return this;
    }

    public PayInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PayInfo setProduct(String product) {
        this.product = product;
        return this;
    }

    public PayInfo setBody(String body) {
        this.body = body;
        return this;
    }

    public PayInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public PayInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public PayInfo setAppRoleId(String appRoleId) {
        this.appRoleId = appRoleId;
        return this;
    }

    public PayInfo setAppRoleName(String appRoleName) {
        this.appRoleName = appRoleName;
        return this;
    }

    public PayInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public PayInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public PayInfo setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }
}
