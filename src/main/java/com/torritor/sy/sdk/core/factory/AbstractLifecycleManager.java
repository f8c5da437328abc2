/*
 * Bridges the architecture Lifecycle events of one FragmentActivity onto the Activity-taking
 * callbacks of ActivityLifecycle, which subclasses implement. registerActivityLifecycle stores the
 * activity weakly and attaches this object as an observer. Each annotated no-arg method then
 * forwards to its Activity overload with the referent, which is null once the activity has been
 * collected. The architecture Lifecycle has no restart event, so the stopped flag set at ON_STOP
 * turns the next ON_START into onRestart followed by onStart. The remaining callbacks are empty
 * defaults here.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

public abstract class AbstractLifecycleManager implements
        ActivityLifecycle, LifecycleObserver
{

    /**
     * Starts as an empty reference, so get() yields null before registration instead of throwing.
     */
    private WeakReference<FragmentActivity> activity = new WeakReference<>(null);
    // Set at ON_STOP, so the next ON_START is a restart.
    private boolean stopped = false;

    /**
     * 注册Activity生命周期监听
     */
    public void registerActivityLifecycle(FragmentActivity activity)
    {
        this.activity = new WeakReference<>(activity);
        // Reset so that a stop recorded for a previously registered activity does not fire
        // onRestart for the new one.
        this.stopped = false;
        try
        {
            // Removing first keeps a repeated registration from adding the observer twice. A
            // failure here is only printed, so addObserver below still runs.
            activity.getLifecycle().removeObserver(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        activity.getLifecycle().addObserver(this);
    }

    /**
     * 拆除Activity生命周期监听
     */
    public void removeActivityLifecycle(FragmentActivity activity)
    {
        activity.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate()
    {
        // The observer has no access to saved state, so the Bundle argument is always null on this
        // path.
        this.onCreate(activity.get(), null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart()
    {
        // Restart is dispatched before start, the same order the Activity callbacks use.
        if (stopped)
        {
            stopped = false;
            onRestart();
        }
        this.onStart(activity.get());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume()
    {
        this.onResume(activity.get());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause()
    {
        this.onPause(activity.get());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop()
    {
        stopped = true;
        this.onStop(activity.get());
    }

    public void onRestart()
    {
        this.onRestart(activity.get());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy()
    {
        this.onDestroy(activity.get());
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, @NonNull Configuration newConfig) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }
}
