/*
 * Starts activities with one Serializable payload stored under DATA_KEY and reads it back from an
 * Intent or Bundle after a type check. Results go through a headless ResultFragment:
 * startActivityForResult moves to the main thread, finds or adds that fragment, records the
 * listener under a request code, and launches from the fragment. The fragment's onActivityResult
 * then removes the matching listener and calls it once. The class also walks an activity's view
 * tree to resume every GLSurfaceView.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.torritor.sy.sdk.core.base.ActivityResult;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity 跳转、参数传递与结果回调
 * <p>
 * 参数统一以 {@link #DATA_KEY} 放在 Intent / Bundle 中, Activity 的 extras 可直接作为 Fragment 的 arguments
 */
public class ActUtil {

    public static final String TAG = "sy-act-util";

    /**
     * 参数 key
     */
    public static final String DATA_KEY = "sy_act_data";

    public static final String RESULT_FRAGMENT_TAG = "sy_act_result_fragment";

    /**
     * 请求码只用低 16 位
     */
    private static final AtomicInteger REQUEST_CODE = new AtomicInteger(0x5000);

    public static <T extends Serializable> Intent makeIntent(T data) {
        Intent intent = new Intent();
        // The payload goes under DATA_KEY, the same key every getSerializable overload reads.
        intent.putExtra(DATA_KEY, data);
        return intent;
    }

    public static <T extends Serializable> Bundle makeBundle(T data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_KEY, data);
        return bundle;
    }

    public static <T> T getSerializable(Class<T> type, Intent intent) {
        return getSerializable(type, intent, null);
    }

    public static <T> T getSerializable(Class<T> type, Intent intent, T defaultValue) {
        // A null intent, or one whose getExtras is null, reaches the Bundle overload as null and
        // yields defaultValue.
        return getSerializable(type, intent == null ? null : intent.getExtras(), defaultValue);
    }

    public static <T> T getSerializable(Class<T> type, Bundle bundle) {
        return getSerializable(type, bundle, null);
    }

    /**
     * 取出参数, 没有或类型不符时返回 defaultValue
     */
    public static <T> T getSerializable(Class<T> type, Bundle bundle, T defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        Object value = bundle.getSerializable(DATA_KEY);
        // isInstance is false both for a missing value and for another type, so either case
        // returns defaultValue instead of throwing ClassCastException.
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return defaultValue;
    }

    /**
     * 取出 {@link android.app.Activity#setResult(int, Intent)} 带回的数据
     */
    public static <T extends Serializable> T getResultIntentEntity(ActivityResult<T> result, Intent data) {
        // The expected class comes from result.getDataClass(); a null data intent yields null.
        return getSerializable(result.getDataClass(), data);
    }

    public static void startActivity(Context context, Class<? extends Activity> target, Serializable data) {
        Intent intent = new Intent(context, target);
        intent.putExtra(DATA_KEY, data);
        // Android throws when an activity is started from a non-Activity context, such as the
        // Application, without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Activity> target, Serializable data, OnSyActivityResultListener listener) {
        Intent intent = new Intent(activity, target);
        intent.putExtra(DATA_KEY, data);
        startActivityForResult(activity, intent, listener);
    }

    public static void startActivityForResult(Activity activity, Intent intent, OnSyActivityResultListener listener) {
        // Codes come from a counter that starts at 0x5000 and is masked to the low 16 bits: the
        // first call gets 20480, and once the counter reaches 0x10000 it wraps to 0.
        startActivityForResult(activity, intent, REQUEST_CODE.getAndIncrement() & 0xffff, listener);
    }

    /**
     * 通过一个无界面的 Fragment 启动, 结果回调到 listener
     */
    public static void startActivityForResult(final Activity activity, final Intent intent, final int requestCode, final OnSyActivityResultListener listener) {
        // Off the main looper, the same call is reposted through SyHandler.getUi() and this
        // invocation returns; the fragment work below runs only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            SyHandler.getUi().post(() -> startActivityForResult(activity, intent, requestCode, listener));
            return;
        }
        ResultFragment fragment = getFragment(activity);
        // The listener is stored before the launch, so a result never arrives before its listener
        // is registered.
        fragment.listeners.put(requestCode, listener);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static ResultFragment getFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(RESULT_FRAGMENT_TAG);
        // Reuses the fragment already added under RESULT_FRAGMENT_TAG, so all requests from one
        // activity share its listener map.
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitAllowingStateLoss lets the add go through after the activity has saved its
            // state, where commit would throw.
            fm.beginTransaction()
                    .add(fragment, RESULT_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
            // Runs the add immediately so the fragment is attached before startActivityForResult,
            // which fails on a detached fragment, and so the next lookup finds it.
            fm.executePendingTransactions();
        }
        return (ResultFragment) fragment;
    }

    /**
     * 恢复 activity 中的 GLSurfaceView (游戏画面)
     */
    public static void onGLSurfaceViewResume(Activity activity) {
        // Errors while walking the views are logged, not thrown, so a failed resume never reaches
        // the caller.
        try {
            resumeGLSurfaceView(activity.getWindow().getDecorView());
        } catch (Exception e) {
            Log.e(TAG, "onGLSurfaceViewResume: ", e);
        }
    }

    private static void resumeGLSurfaceView(View view) {
        // Recurses depth-first through every ViewGroup and resumes every GLSurfaceView it finds,
        // not just the first.
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onResume();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                resumeGLSurfaceView(group.getChildAt(i));
            }
        }
    }

    /**
     * 接收 onActivityResult 的无界面 Fragment
     */
    public static class ResultFragment extends Fragment {

        /**
         * Request code to pending listener, for results delivered to this fragment.
         */
        private final Map<Integer, OnSyActivityResultListener> listeners = new ConcurrentHashMap<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // remove makes each listener fire at most once; a code with no entry, such as a
            // repeated result, is ignored.
            OnSyActivityResultListener listener = listeners.remove(requestCode);
            if (listener != null) {
                listener.forResult(resultCode, data);
            }
        }
    }
}
