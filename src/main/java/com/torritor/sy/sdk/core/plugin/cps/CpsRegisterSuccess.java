/*
 * Immutable, serializable record of a new registration for CPS plugins: user id, user name,
 * channel id and imei. All four are fixed by the constructor and exposed only through getters.
 * None of them is checked, so any can be null.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import java.io.Serializable;

/**
 * 注册成功上报给 Cps 的信息
 */
public class CpsRegisterSuccess implements Serializable {

    private final Integer userId;
    private final String userName;
    private final String channelId;
    private final String imei;

    public CpsRegisterSuccess(Integer userId, String userName, String channelId, String imei) {
        this.userId = userId;
        this.userName = userName;
        this.channelId = channelId;
        this.imei = imei;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getImei() {
        return imei;
    }
}
