package com.torritor.sy.sdk.core.fun.box.listener;

/**
 * 登录前盒子一键登录检查的结果
 */
public interface BoxOneKeyCheckResultListener {

    /**
     * @param isOneKeyLogin true 已拿到盒子授权码或微信 code，使用一键登录页面；false 使用普通登录
     */
    void useWxLogin(boolean isOneKeyLogin);
}
