/*
 * Ad-service reply; code is a primitive int, so a missing code reads as 0, the success value.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 广告服务统一返回，code 0 为成功
 */
public class AdResp<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
