/*
 * Asks for Android runtime permissions through a headless fragment and reports the outcome to a
 * callback. request has checkPerm sort each permission into granted, never-prompted or
 * previously-denied groups. It asks the system only for what still needs asking, and for
 * previously denied ones too when force is set. The resulting PermCheck is parked in
 * requestPermBackMap under a request code. onRequestPermissionsResult takes it back, merges the
 * newly granted permissions with those already held, and reports one boolean. invokeCallback then
 * runs the matching @RequestPerm methods. Once READ_PHONE_STATE has been answered, it is recorded
 * in shared preferences and checkPerm files it as denied from then on.
 */
package com.torritor.sy.sdk.core.utils.perm;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.listener.RequestPermShowPopupCallback;
import com.torritor.sy.sdk.core.listener.RequestPermissionCallback;
import com.torritor.sy.sdk.core.utils.ListUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 权限请求fragment实现类
 */
public class RequestPermissionFragment extends Fragment {

    public static final String TAG = "sy-perm-frag";

    // 权限信息保存spKey
    public final static String ONLY_REQUEST_ONCE_SP_KEY = "ONLY_REQUEST_ONCE_SP_KEY";

    // 保存权限申请信息
    private final Map<Integer, PermCheck> requestPermBackMap = new ConcurrentHashMap<>();

    public static void invokeCallback(Collection<String> authorizedSet, @NonNull @NotNull RequestPermissionCallback callback) {
        Method[] methods = callback.getClass().getMethods();
        for (Method method : methods) {
            // 是否有注解
            RequestPerm requestPerm = method.getAnnotation(RequestPerm.class);
            if (requestPerm != null) {
                if (requestPerm.agree()) {
                    // 基于选择的权限都选中
                    boolean isInvoke = true;
                    for (String perm : requestPerm.value()) {
                        if (!authorizedSet.contains(perm)) {
                            isInvoke = false;
                            break;
                        }
                    }
                    if (!isInvoke) continue;
                } else {
                    // 基于选择的权限任何一个权限没有
                    boolean isInvoke = false;
                    for (String perm : requestPerm.value()) {
                        if (!authorizedSet.contains(perm)) {
                            isInvoke = true;
                            break;
                        }
                    }
                    if (!isInvoke) continue;
                }
                try {
                    method.invoke(callback);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    SyGlobalUtils.event().throwErr(e);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removing the entry consumes the code, so each PermCheck is answered once. Codes not in
        // this instance's map return without any callback.
        PermCheck permCheck = requestPermBackMap.remove(requestCode);
        if (permCheck == null) {
            return;
        }
        boolean isAllAgree = true;
        // Starts from the permissions that were already granted, because those were never sent to
        // the system.
        List<String> perms = new ArrayList<>(Arrays.asList(permCheck.getAuthorized()));
        // Pairs permissions[i] with grantResults[i], so both arrays are taken to be the same
        // length.
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                perms.add(perm);
            } else {
                isAllAgree = false;
            }
            // Recorded for every answered permission, whether granted or refused.
            this.setRequestStatus(perm);
        }
        // 非强制申请时, 存在被拒绝过的权限则结果为不同意
        if (!permCheck.force && ListUtil.isNotEmpty(permCheck.getNotAuthorized())) {
            isAllAgree = false;
        }
        try {
            // A throwing callback is caught here so the annotated methods below still run.
            permCheck.callback.callback(isAllAgree);
        } catch (Exception err) {
            err.printStackTrace();
            SyGlobalUtils.event().throwErr(err);
        }
        invokeCallback(perms, permCheck.callback);
    }

    /**
     * 设置已经申请的权限
     */
    private void setRequestStatus(String perm) {
        // Only READ_PHONE_STATE is remembered. The preference key is the permission name, and its
        // value becomes true after the first answer.
        if (perm.equals(Manifest.permission.READ_PHONE_STATE)) {
            SharedPreferences sp = this.getSp(getActivity());
            if (!sp.getBoolean(perm, false)) {
                sp.edit().putBoolean(perm, true).apply();
                Log.d(TAG, "setRequestStatus: 设置权限" + perm + "已经请求过");
            }
        }
    }

    /**
     * 请求权限
     * 无论是否是返回权限,默认返回结果为所有基于传入权限全部请求成功才成功
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void request(@NonNull @NotNull Context context,
                        @NonNull @NotNull String[] permission,
                        boolean force,
                        @NonNull @NotNull RequestPermissionCallback callback) {
        // 生成一个唯一id
        int requestCode = this.getKey();
        // Uses a random code from getKey that is not currently pending.
        this.request(context, requestCode, permission, force, callback);
    }

    /**
     * 请求权限
     * 无论是否是返回权限,默认返回结果为所有基于传入权限全部请求成功才成功
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void request(@NonNull @NotNull Context context,
                        int requestCode,
                        @NonNull @NotNull String[] permission,
                        boolean force,
                        @NonNull @NotNull RequestPermissionCallback callback) {
        // Results for an explicit requestCode that is already pending replace the earlier
        // PermCheck, whose callback then never fires.
        PermCheck permCheck = checkPerm(context, permission, force, callback);
        List<String> perms = new ArrayList<>();
        // Never-prompted permissions are always asked for.
        if (ListUtil.isNotEmpty(permCheck.getUnauthorized())) {
            // 没有授权的权限列表
            perms.addAll(Arrays.asList(permCheck.getUnauthorized()));
        }
        // Previously denied permissions are asked for again only when force is set.
        if (force && ListUtil.isNotEmpty(permCheck.getNotAuthorized())) {
            perms.addAll(Arrays.asList(permCheck.getNotAuthorized()));
        }
        if (ListUtil.isEmpty(perms)) {
            // The rationale hook fires only for RequestPermShowPopupCallback callbacks, only
            // without force, and only when something was previously denied.
            if (callback instanceof RequestPermShowPopupCallback && !force && ListUtil.isNotEmpty(permCheck.getNotAuthorized())) {
                ((RequestPermShowPopupCallback) callback).shouldShowRequestPermissionRationale(permCheck.getNotAuthorized());
            }
            // 没有需要申请的权限, 不需要调用授权方法
            try {
                // No dialog is shown on this path. Here the unauthorized group is empty, so the
                // result is true only when nothing was filed as denied. For example, all granted
                // gives true, and one earlier denial without force gives false. Exceptions are
                // only printed here, with no throwErr.
                callback.callback(ListUtil.isEmpty(permCheck.getNotAuthorized()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Annotated methods see just the already granted permissions.
            invokeCallback(new ArrayList<>(Arrays.asList(permCheck.getAuthorized())), callback);
            return;
        }
        // Stored before requestPermissions so the result handler can find it by code.
        requestPermBackMap.put(requestCode, permCheck);
        // 请求
        requestPermissions(perms.toArray(new String[0]), requestCode);
    }

    /**
     * 检测权限, 是否强制检测
     *
     * @param context     上下文
     * @param permissions 权限
     * @param force       是否强制检测
     * @return PermCheck 检测结果
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private PermCheck checkPerm(@NonNull @NotNull Context context,
                                @NonNull @NotNull String[] permissions,
                                boolean force, @NonNull @NotNull RequestPermissionCallback callback) {
        // Sets drop repeated input entries. Each permission lands in at most one group.
        Set<String> authorizedSet = new HashSet<>();
        Set<String> unauthorizedSet = new HashSet<>();
        Set<String> notAuthorizedSet = new HashSet<>();
        for (String perm : permissions) {
            // A recorded READ_PHONE_STATE skips the system check entirely, even if it is currently
            // granted.
            if (perm.equals(Manifest.permission.READ_PHONE_STATE)) {
                // 已经请求过, 授权, 未授权都不应该再请求
                if (this.isPermReq(context, perm)) {
                    // 已经请求过,不应该再请求
                    notAuthorizedSet.add(perm);
                    continue;
                }
            }
            int status = ContextCompat.checkSelfPermission(context, perm);
            switch (status) {
                case PackageManager.PERMISSION_GRANTED:
                    // 授权了
                    authorizedSet.add(perm);
                    break;
                // Rationale true means the user refused before, so the permission goes to
                // notAuthorized. False, which covers both a first request and a permanent refusal,
                // puts it in unauthorized so it is asked again.
                case PackageManager.PERMISSION_DENIED:
                    // 是否显示过请求列表
                    if (this.shouldShowRequestPermissionRationale(perm)) {
                        // 是否提示请求
                        notAuthorizedSet.add(perm);
                    } else {
                        unauthorizedSet.add(perm);
                    }
                    break;
            }
        }
        return new PermCheck(
                authorizedSet.toArray(new String[0]),
                unauthorizedSet.toArray(new String[0]),
                notAuthorizedSet.toArray(new String[0]), force, callback);
    }

    /**
     * 生成一个唯一id
     *
     * @return id
     */
    private int getKey() {
        // Draws a code from 0 to 9999; for example, Math.random() of 0.12345 gives 1234. A
        // collision with a pending code retries recursively. Codes are unique only among pending
        // requests.
        int key = (int) (Math.random() * 10000);
        Set<Integer> set = requestPermBackMap.keySet();
        if (set.contains(key)) {
            // key重复
            return this.getKey();
        }
        return key;
    }

    /**
     * A private preferences file named ONLY_REQUEST_ONCE_SP_KEY. RequestPermissionImpl.isReqPer
     * passes the same name.
     */
    private SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(ONLY_REQUEST_ONCE_SP_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Reads the flag that setRequestStatus writes, with false when it is absent.
     */
    private boolean isPermReq(Context context, String perm) {
        SharedPreferences sp = getSp(context);
        boolean isRequest = sp.getBoolean(perm, false);
        if (isRequest) {
            Log.d(TAG, "isPermReq: 权限 " + perm + " 已经请求过，切勿重复请求");
        }
        return isRequest;
    }

    /**
     * 检测结果
     */
    public static class PermCheck {
        // 已经被赋予的权限
        private final String[] authorized;
        // 没有赋予, 也未提示
        private final String[] unauthorized;
        // 没有赋予且被拒绝
        private final String[] notAuthorized;
        // 是否强制申请
        private final boolean force;
        // 回调接口
        private final RequestPermissionCallback callback;

        /**
         * Keeps the arrays as given without copying, and the getters hand back those same arrays.
         * The fragment reads force and callback directly as the enclosing class.
         */
        public PermCheck(String[] authorized,
                         String[] unauthorized,
                         String[] notAuthorized,
                         boolean force, @NonNull @NotNull RequestPermissionCallback callback) {
            this.authorized = authorized;
            this.unauthorized = unauthorized;
            this.notAuthorized = notAuthorized;
            this.force = force;
            this.callback = callback;
        }

        public String[] getAuthorized() {
            return authorized;
        }

        public String[] getUnauthorized() {
            return unauthorized;
        }

        public String[] getNotAuthorized() {
            return notAuthorized;
        }

    }

}
