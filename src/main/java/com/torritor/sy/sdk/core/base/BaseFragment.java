/*
 * Base for SDK fragments. On attach it keeps the host as a FragmentActivityEvent when the host
 * implements that interface, and it drops the reference on detach, so subclasses can ask the host
 * to swap fragments only while attached.
 */
package com.torritor.sy.sdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * SDK 页面的 Fragment，放在 {@link ContainerActivity} 中
 */
public class BaseFragment extends Fragment {

    /**
     * 所在的容器 Activity，未 attach 或 Activity 不是容器时为 null
     */
    protected FragmentActivityEvent activityEvent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves activityEvent null, so callers must
        // check it before use.
        if (context instanceof FragmentActivityEvent) {
            activityEvent = (FragmentActivityEvent) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityEvent = null;
    }

    /**
     * 结束所在的 Activity
     */
    public void finish() {
        Activity activity = getActivity();
        // Does nothing when the fragment is detached (getActivity() returns null) or the host is
        // already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
