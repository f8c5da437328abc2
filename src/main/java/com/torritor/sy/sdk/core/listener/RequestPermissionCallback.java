package com.torritor.sy.sdk.core.listener;

/**
 * 权限请求结果
 */
public interface RequestPermissionCallback {

    /**
     * @param agree 请求的权限是否全部同意
     */
    void callback(boolean agree);
}
