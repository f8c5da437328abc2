/*
 * Maps each anti-addiction server result to its numeric code. The codes are not contiguous, so
 * look a constant up by getCode and not by ordinal.
 */
package com.torritor.sy.sdk.core.fun.anti.addiction;

/**
 * 防沉迷检查结果（服务器返回的 result）
 */
public enum Result {
    // 正常
    NORMAL(0),
    // 游戏时间到
    TIME_OUT(3),
    // 启动实名认证
    REAL_NAME(4),
    // 网络请求失败
    NETWORK_ERROR(7);

    private final int code;

    Result(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
