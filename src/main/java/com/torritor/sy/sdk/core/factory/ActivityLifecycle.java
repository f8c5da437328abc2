/*
 * Declares the lifecycle and result callbacks an SDK module can receive, each taking the Activity
 * it concerns as its first argument. AbstractLifecycleManager drives onCreate through onDestroy
 * from architecture Lifecycle events.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

public interface ActivityLifecycle extends ModelFactory
{

    /**
     * savedInstanceState is null when the call comes from AbstractLifecycleManager.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onConfigurationChanged(Activity activity, @NonNull Configuration newConfig);

    void onBackPressed(Activity activity);
}
