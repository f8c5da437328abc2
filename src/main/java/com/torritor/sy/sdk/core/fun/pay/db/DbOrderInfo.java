/*
 * Local order row stored through LitePal; as a LitePalSupport subclass, its fields map to columns.
 * orderSn, status and checkCount let a poller find unpaid orders and count how often each was
 * queried. Setters return this for chaining and change only the object; nothing reaches the
 * database until a LitePal save call.
 */
package com.torritor.sy.sdk.core.fun.pay.db;

import com.torritor.sy.sdk.core.utils.Utils;

import org.litepal.crud.LitePalSupport;

/**
 * 本地保存的订单，用于轮询支付结果（见 OrderPolling）
 */
public class DbOrderInfo extends LitePalSupport {
    // 主键，由 LitePal 写入
    private long id;
    // SDK 订单号
    private String orderSn;
    /**
     * Integer, so a row may hold a null user id, unlike the primitive status and checkCount, which
     * default to 0.
     */
    private Integer userId;
    // 0 未支付，1 已支付，2 已上报
    private int status;
    // 已查询次数
    private int checkCount;
    // 创建时间（毫秒）
    private long createTime;
    // 支付方式
    private String payType;
    // 商品名
    private String product;
    private String productId;
    // 商品描述
    private String body;
    // 金额，单位分
    private Integer totalFee;
    // 元与游戏币的兑换比例
    private Integer exchangeRate;
    private String serverId;
    private String appRoleId;
    private String appRoleName;
    private String notifyUrl;

    /**
     * id has no setter; LitePal fills it when the row is saved or loaded.
     */
    public long getId() {
        return id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public DbOrderInfo setOrderSn(String orderSn) {
        this.orderSn = orderSn;
        return this;
    }

    public Integer getUserId() {
        return userId;
    }

    public DbOrderInfo setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public DbOrderInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    /**
     * checkCount starts at 0 for a new object and changes only through setCheckCount.
     */
    public int getCheckCount() {
        return checkCount;
    }

    public DbOrderInfo setCheckCount(int checkCount) {
        this.checkCount = checkCount;
        return this;
    }

    /**
     * Stores the millisecond value from date.getTime(); date must not be null.
     */
    public DbOrderInfo setCreateTime(Utils.SyDate date) {
        this.createTime = date.getTime();
        return this;
    }

    public String getPayType() {
        return payType;
    }

    public DbOrderInfo setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    public String getProduct() {
        return product;
    }

    public DbOrderInfo setProduct(String product) {
        this.product = product;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public DbOrderInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public DbOrderInfo setBody(String body) {
        this.body = body;
        return this;
    }

    public Integer getTotalFee() {
        return totalFee;
    }

    public DbOrderInfo setTotalFee(Integer totalFee) {
        this.totalFee = totalFee;
        return this;
    }

    /**
     * Rate between yuan and game currency. For example, a rate of 10 with totalFee 600 means 6
     * yuan, worth 60 units.
     */
    public DbOrderInfo setExchangeRate(Integer exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    public DbOrderInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public DbOrderInfo setAppRoleId(String appRoleId) {
        this.appRoleId = appRoleId;
        return this;
    }

    public DbOrderInfo setAppRoleName(String appRoleName) {
        this.appRoleName = appRoleName;
        return this;
    }

    public DbOrderInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }
}
