/*
 * Mutable, serializable record of the logged-in user with plain getters and setters, so it can be
 * stored and passed between activities. It does no validation: every field may be null, and userId
 * is boxed.
 */
package com.torritor.sy.sdk.core.web.login;

import java.io.Serializable;

/**
 * 当前登录用户（保存在 sp 中，也随 LoginActivityBean 回传）
 */
public class SyUserInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so one is computed from the class structure, and adding or
     * removing fields makes copies serialized earlier unreadable.
     */
    private String authorizeCode;
    private String accessToken;
    private Integer userId;
    private String userName;
    private String password;
    /**
     * 游戏通过 initUserInfo 传入的 token 和用户名
     */
    private String secondToken;
    /**
     * realUserName is separate from userName; setting one never changes the other.
     */
    private String realUserName;

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecondToken() {
        return secondToken;
    }

    public void setSecondToken(String secondToken) {
        this.secondToken = secondToken;
    }

    public String getRealUserName() {
        return realUserName;
    }

    public void setRealUserName(String realUserName) {
        this.realUserName = realUserName;
    }
}
