/*
 * Voucher data: id, name, face amount and the minimum spend as exact BigDecimal values, and the
 * expiry time as a string.
 */
package com.torritor.sy.sdk.core.http.entity;

import java.math.BigDecimal;

/**
 * 代金券
 */
public class VoucherMessage {

    private Integer id;
    private String name;
    private BigDecimal amount; // 面额
    private BigDecimal useCondition; // 满多少可用
    private String endTime; // 过期时间
}
