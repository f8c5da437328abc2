/*
 * Request for the user's voucher list, carrying the app key, user id, access token and SDK version
 * string; each setter returns this, so the body is built in one chained expression.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 代金券列表请求
 */
public class SyVoucherShowListReq {

    private String appKey;
    private Integer userId;
    private String accessToken;
    private String sdkVersion;

    public SyVoucherShowListReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyVoucherShowListReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyVoucherShowListReq setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SyVoucherShowListReq setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }
}
