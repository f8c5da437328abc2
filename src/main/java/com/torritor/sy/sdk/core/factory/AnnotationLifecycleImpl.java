/*
 * Fans every lifecycle callback and the activity init hook out to the Lifecycle entries held by
 * SyGlobalUtils, tagging each call with the matching SyLifeType. Observer wiring is inherited from
 * AbstractLifecycleManager, so once an activity is registered, its events arrive here as onCreate
 * through onDestroy. onNewIntent, onActivityResult, onRequestPermissionsResult,
 * onConfigurationChanged, onBackPressed and init are reached only when called directly. Only the
 * event type and the activity are passed on; intents, codes, permission results, configurations,
 * init config and callback are dropped.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.SyInitConfig;
import com.torritor.sy.sdk.core.listener.ActivityInit;
import com.torritor.sy.sdk.core.listener.InitCallback;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.lifecycle.Lifecycle;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class AnnotationLifecycleImpl extends AbstractLifecycleManager implements
        ModelFactory,
        ActivityInit
{

    /**
     * The list is fetched on every call, so entries registered later are still reached. Entries
     * run one after another, in the collection's iteration order, on the calling thread. When
     * ListUtil.isNotEmpty fails, nothing is invoked.
     */
    private void make(SyLifeType syLifeType, Activity activity)
    {
        Collection<Lifecycle> list = SyGlobalUtils.instance().getLifecycleList();
        if (ListUtil.isNotEmpty(list))
        {
            for (Lifecycle lifecycle : list)
            {
                lifecycle.invoke(syLifeType,activity);
            }
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        // The activity may be null when the weakly held one has been collected, and it is passed
        // on as is.
        make(SyLifeType.onCreate,activity);
    }

    @Override
    public void onStart(Activity activity) {
        make(SyLifeType.onStart,activity);
    }

    @Override
    public void onResume(Activity activity) {
        make(SyLifeType.onResume,activity);
    }

    @Override
    public void onPause(Activity activity) {
        make(SyLifeType.onPause,activity);
    }

    @Override
    public void onStop(Activity activity) {
        make(SyLifeType.onStop,activity);
    }

    @Override
    public void onRestart(Activity activity) {
        make(SyLifeType.onRestart,activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        make(SyLifeType.onDestroy,activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        make(SyLifeType.onNewIntent,activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        make(SyLifeType.onActivityResult,activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        make(SyLifeType.onRequestPermissionsResult,activity);
    }

    @Override
    public void onConfigurationChanged(Activity activity, @NonNull @NotNull Configuration newConfig) {
        make(SyLifeType.onConfigurationChanged,activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        make(SyLifeType.onBackPressed,activity);
    }

    @Override
    public void init(Activity activity, SyInitConfig config, InitCallback callback) {
        // Only the initActivity event is broadcast. SuitAgeRemind.reqSuitAgeConfig is annotated
        // for this type, and config and callback are left unused here.
        make(SyLifeType.initActivity,activity);
    }
}
