/*
 * Decides that the device is a cloud device purely from CloudApp.isLive(); no device properties
 * are read.
 */
package com.torritor.sy.sdk.core.utils;

import com.torritor.sy.sdk.core.plugin.cloudapp.CloudApp;

/**
 * 设备信息
 */
public class AndroidInfoUtil {

    /**
     * 是否运行在云设备上: 云应用插件存在且可用时即为云设备
     */
    public static boolean isCloudDevice() {
        return CloudApp.isLive();
    }
}
