/*
 * VIP check result; code is a primitive int, so an absent value reads as 0, meaning not a VIP.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * vip 检查结果
 */
public class SyVipResp {

    private int code; // 1 为 vip
    private String msg;

    public int getCode() {
        return code;
    }
}
