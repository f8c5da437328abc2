/*
 * Age-rating reminder settings; all fields are boxed, so each getter returns null when the
 * response omits that value.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 适龄提醒配置
 */
public class SySuitAgeResp {

    private Integer status; // 1 时显示
    private Integer suitAge; // 8 / 12 / 16
    private String content; // 提示内容

    public Integer getStatus() {
        return status;
    }

    public Integer getSuitAge() {
        return suitAge;
    }

    public String getContent() {
        return content;
    }
}
