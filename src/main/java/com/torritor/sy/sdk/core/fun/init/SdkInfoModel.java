/*
 * Loads SdkInfo asynchronously and reports it through the callback rather than a return value.
 */
package com.torritor.sy.sdk.core.fun.init;

/**
 * 获取设备与应用信息，由 {@link SdkInfoModelImpl} 实现
 */
public interface SdkInfoModel {

    void getSDkInfo(SdkInfoCallback callback);
}
