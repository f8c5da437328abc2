/*
 * Read-only account data from the registration page; with no setters, only deserialization fills
 * it, and any field may be null.
 */
package com.torritor.sy.sdk.core.web.login;

/**
 * 页面注册成功后传入的账号信息（registScreenShotingFunction）
 */
public class RegisterSuccessEntity {

    private Integer userId;
    private String userName;
    private String password;

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
