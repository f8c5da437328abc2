/*
 * Callback that receives the resultCode and data Intent when a started activity returns.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.content.Intent;

/**
 * {@link ActUtil#startActivityForResult} 的结果回调
 */
public interface OnSyActivityResultListener {

    void forResult(int resultCode, Intent data);
}
