package com.torritor.sy.sdk.core.fun.init;

/**
 * SDK 信息回调
 */
public interface SdkInfoCallback {

    /**
     * @param success 是否获取成功
     * @param sdkInfo 设备与应用信息，失败时为空记录
     * @param msg     说明
     */
    void loadMsg(boolean success, SdkInfo sdkInfo, String msg);
}
