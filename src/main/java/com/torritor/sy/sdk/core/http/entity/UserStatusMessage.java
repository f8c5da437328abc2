/*
 * User status result; status is boxed, so getStatus returns null when the field is absent.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 用户状态
 */
public class UserStatusMessage {

    private Integer status; // 0 时强制退出

    public Integer getStatus() {
        return status;
    }
}
