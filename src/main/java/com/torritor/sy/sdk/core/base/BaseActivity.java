/*
 * Base screen for the SDK. Each instance is added to the global exit-event record on create and
 * removed on destroy, where a float-status check is also triggered. onCreate makes the status bar
 * transparent, and onResume passes the host's initial main activity to
 * ActUtil.onGLSurfaceViewResume.
 */
package com.torritor.sy.sdk.core.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;

import java.io.Serializable;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Wraps data in an Intent through ActUtil.makeIntent and returns it with the code held by the
     * ActivityResult, so each result code travels with a Serializable payload of its own type.
     */
    public <T extends Serializable> void setResult(ActivityResult<T> result, T data) {
        Intent intent = ActUtil.makeIntent(data);
        setResult(result.getResultCode(), intent);
    }

    @Override
    protected void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Recorded before super.onCreate; onDestroy removes this same instance, so each recorded
        // activity is paired with one removal.
        SyGlobalUtils.event().exitEventRecordActivity(this);
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);   // 设置状态栏背景透明
    }

    @Override
    protected void onResume() {
        super.onResume();
        Activity activity = SyGlobalUtils.instance().getInitMainActivity();
        // getInitMainActivity can return null, and then no GL resume is attempted.
        if(activity != null){
            ActUtil.onGLSurfaceViewResume(activity);
        }
    }

    @Override
    protected void onDestroy() {
        SyGlobalUtils.event().notifyFloatStatusCheck();
        SyGlobalUtils.event().exitEventRemoveActivity(this);
        super.onDestroy();
    }
}
