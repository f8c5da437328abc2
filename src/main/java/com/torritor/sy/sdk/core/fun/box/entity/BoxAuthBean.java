/*
 * Read-only holder for the box's one-key auth code; there is no setter and no constructor
 * argument.
 */
package com.torritor.sy.sdk.core.fun.box.entity;

/**
 * 云设备上盒子写入的授权文件（base_params_config_sq.json）内容
 */
public class BoxAuthBean {
    // 盒子一键登录授权码
    private String authorizationCode;

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
