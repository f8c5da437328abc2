/*
 * Read-only holder for a boxed flag, which is null when the page omits it.
 */
package com.torritor.sy.sdk.core.web.login;

/**
 * 页面下发的悬浮球开关（registShowFloatFunction），0 为不展示
 */
public class SyShowFloatConfigWebResp {

    private Integer isShowFloat;

    public Integer getIsShowFloat() {
        return isShowFloat;
    }
}
