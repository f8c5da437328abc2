/*
 * Anti-addiction result code; boxed, so getResult returns null when the field is absent.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 防沉迷检查结果
 */
public class SyAntiAddictionResp {

    private Integer result; // 0 正常，3 游戏时间到，4 实名认证，7 网络请求失败

    public Integer getResult() {
        return result;
    }
}
