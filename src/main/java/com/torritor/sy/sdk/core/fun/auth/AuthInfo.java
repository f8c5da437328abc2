/*
 * Immutable carrier of the login result handed to the game. All four fields are set once in the
 * constructor and only read afterwards.
 */
package com.torritor.sy.sdk.core.fun.auth;

/**
 * 登录成功后交给游戏的用户授权信息
 */
public class AuthInfo {
    // 授权码，游戏服务端用它校验登录
    private final String authorizeCode;
    /**
     * Boxed, so the id can be null.
     */
    private final Integer userId;
    private final String userName;
    private final String accessToken;

    public AuthInfo(String authorizeCode, Integer userId, String userName, String accessToken) {
        this.authorizeCode = authorizeCode;
        this.userId = userId;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
