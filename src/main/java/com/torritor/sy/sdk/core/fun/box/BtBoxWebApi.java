package com.torritor.sy.sdk.core.fun.box;

import com.torritor.lib.jsbridge.proxy.SyCallHandler;

/**
 * 调用盒子相关 H5 页面的方法
 */
public interface BtBoxWebApi {

    /**
     * 通知页面盒子的下载进度
     *
     * @param progress 进度提示文字
     */
    @SyCallHandler("btBoxDownloadProgress")
    void btBoxDownloadProgress(String progress);
}
