package com.torritor.sy.sdk.core.utils.sys;

/**
 * 网络检查结果
 */
public interface NetWorkListener {

    /**
     * @param isNetwork 网络是否可用
     */
    void result(boolean isNetwork);
}
