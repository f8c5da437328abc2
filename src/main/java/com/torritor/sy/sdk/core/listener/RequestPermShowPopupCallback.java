package com.torritor.sy.sdk.core.listener;

/**
 * 权限请求结果，并在权限已被拒绝时提示说明
 */
public interface RequestPermShowPopupCallback extends RequestPermissionCallback {

    /**
     * @param notAuthorized 已被拒绝的权限
     */
    void shouldShowRequestPermissionRationale(String[] notAuthorized);
}
