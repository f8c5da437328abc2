/*
 * Declares permission handling: permissions can be registered ahead of time and then requested
 * together from an Activity, or requested directly, and granted state can be checked.
 */
package com.torritor.sy.sdk.core.utils.perm;

import android.app.Activity;

import com.torritor.sy.sdk.core.listener.RequestPermissionCallback;
import com.torritor.sy.sdk.core.listener.UtilModule;

/**
 * 权限请求
 */
public interface PermissionFactory extends UtilModule {

    /**
     * 登记需要请求的权限, 由 {@link #requestRegisterPerm(Activity)} 一次请求
     */
    void registerPermissionReq(String... permission);

    void requestRegisterPerm(Activity activity);

    void requestRegisterPerm(Activity activity, RequestPermissionCallback callback);

    /**
     * When force is true, permissions that were refused before are requested again.
     */
    void reqPerm(Activity activity, boolean force, String[] permission, RequestPermissionCallback callback);

    /**
     * 非强制请求, 已被拒绝过的权限不再请求
     */
    default void reqPerm(Activity activity, String[] permission, RequestPermissionCallback callback) {
        reqPerm(activity, false, permission, callback);
    }

    boolean checkPerm(String perm);

    boolean isReqPer(String perm);
}
