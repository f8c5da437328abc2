/*
 * Request body with one chained setter; signSha256 stays null unless setSignSha256 is called.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 获取 sdk 配置的请求
 */
public class SdkConfigReq {

    private String signSha256; // 签名 sha256 列表

    public SdkConfigReq setSignSha256(String signSha256) {
        this.signSha256 = signSha256;
        return this;
    }
}
