package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * 协议页面的 fragment 通知宿主 activity
 */
public interface OnActivityEventCallback {

    /**
     * 同意协议
     */
    void agreeProtocol();

    /**
     * 拒绝后切换到提示页
     */
    void replaceToTip();

    /**
     * 最终拒绝协议
     */
    void disagreeProtocol();
}
