/*
 * Entry point for permission requests. Permissions can be registered in requestPermSet ahead of
 * time and requested together later, or passed directly. On Android 6.0 and later the work is
 * delegated to the single tagged RequestPermissionFragment attached to the activity. Below 6.0,
 * everything is treated as granted and the callback is told so at once. checkPerm and isReqPer
 * answer single-permission questions from the application context and from the once-only
 * preferences.
 */
package com.torritor.sy.sdk.core.utils.perm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.RequestPermissionCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 请求权限实现类
 */
@SyInnerObject(UtilFactory.class)
public class RequestPermissionImpl implements PermissionFactory {

    public static final String TAG = "sy-prem-impl";

    public static final String REQUEST_PERMISSION_FRAGMENT = "request_permission_fragment";

    /**
     * A HashSet, so duplicates collapse and requests follow its iteration order rather than
     * registration order.
     */
    public final Set<String> requestPermSet = new HashSet<>();

    private final UtilFactory utilFactory;

    public RequestPermissionImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {
    }

    @Override
    public void registerPermissionReq(String... permission) {
        requestPermSet.addAll(Arrays.asList(permission));
    }

    @Override
    public void requestRegisterPerm(Activity activity) {
        // Supplies a callback that ignores the result.
        this.requestRegisterPerm(activity, agree -> {
        });
    }

    @Override
    public void requestRegisterPerm(Activity activity, RequestPermissionCallback callback) {
        // Copies the set into an array, so later registrations do not affect this request.
        this.reqPerm(activity, requestPermSet.toArray(new String[0]), callback);
    }

    @Override
    public void reqPerm(Activity activity, boolean force, String[] permission, RequestPermissionCallback callback) {
        // Below 6.0, every requested permission is passed as granted. Only agree-true annotated
        // methods whose permissions are all in the request can run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RequestPermissionFragment fragment = getFragment(activity);
            fragment.request(activity, permission, force, callback);
        } else {
            callback.callback(true);
            RequestPermissionFragment.invokeCallback(new HashSet<>(Arrays.asList(permission)), callback);
        }
    }

    @Override
    public boolean checkPerm(String perm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks against the application context, so no activity is needed.
            if (ActivityCompat.checkSelfPermission(utilFactory.application(), perm) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            // 6.0 以下视为已有权限
            return true;
        }
    }

    /**
     * 是否已经请求过
     *
     * @param perm 权限类型
     * @return 是否请求过
     */
    @Override
    public boolean isReqPer(String perm) {
        // The flag is true once RequestPermissionFragment has recorded an answer for this
        // permission.
        SharedPreferences sp = utilFactory.activity().sp(RequestPermissionFragment.ONLY_REQUEST_ONCE_SP_KEY);
        boolean isRequest = sp.getBoolean(perm, false);
        if (isRequest) {
            Log.d(TAG, "isPermReq: 权限 " + perm + " 已经请求过，切勿重复请求");
        }
        return isRequest;
    }

    /**
     * Reuses the fragment found by tag, so repeated calls share one fragment and its pending map.
     * executePendingTransactions attaches a new one before request runs on it.
     * commitAllowingStateLoss still commits after the activity has saved its state.
     */
    private RequestPermissionFragment getFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(REQUEST_PERMISSION_FRAGMENT);
        if (fragment == null) {
            // 为activity添加fragment
            fragment = new RequestPermissionFragment();
            fm.beginTransaction()
                    .add(fragment, REQUEST_PERMISSION_FRAGMENT)
                    .commitAllowingStateLoss();
            // 这个方法是立即执行。
            fm.executePendingTransactions();
        }
        return (RequestPermissionFragment) fragment;
    }

}
