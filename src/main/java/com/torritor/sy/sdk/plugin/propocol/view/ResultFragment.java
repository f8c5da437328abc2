/*
 * A headless fragment that passes one activity result to a listener. setResultListener records the
 * request code and the listener, the caller then starts the activity for result, and
 * onActivityResult hands over only a result whose code matches.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

/**
 * 无界面的 fragment，把 startActivityForResult 的结果交给监听
 */
public class ResultFragment extends Fragment {

    public static final String TAG = "sy-result-fragment";

    /**
     * Stays -1 until it is set. Android returns no result for a negative request code, so nothing
     * matches before setResultListener is called.
     */
    private int requestCode = -1;
    private OnResultListener resultListener;

    /**
     * @return this，之后直接 startActivityForResult
     */
    public ResultFragment setResultListener(int requestCode, OnResultListener resultListener) {
        this.requestCode = requestCode;
        this.resultListener = resultListener;
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        if (requestCode == this.requestCode && resultListener != null) {
            // The field is cleared before the call, so the listener runs at most once per
            // setResultListener, even if another matching result arrives or onResult re-enters.
            OnResultListener listener = resultListener;
            resultListener = null;
            listener.onResult(resultCode, data);
        }
    }

    public interface OnResultListener {
        void onResult(int resultCode, Intent data);
    }
}
