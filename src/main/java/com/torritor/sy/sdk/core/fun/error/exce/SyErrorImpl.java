/*
 * Installs a process-wide uncaught exception handler once. The handler logs the thread name and
 * the exception, then forwards to whatever handler was in place before. Exceptions the SDK reports
 * itself through throwErr are only logged.
 */
package com.torritor.sy.sdk.core.fun.error.exce;

import android.app.Application;
import android.util.Log;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;

/**
 * 记录 SDK 的异常：未捕获异常先记录，再交给之前的处理者
 */
@SyInnerMapKey(SyErrorEvent.class)
@SyInnerObject
public class SyErrorImpl implements SyErrorEvent {

    public static final String TAG = "sy-error";

    /**
     * The synchronized method plus this flag make installation happen at most once, so the handler
     * never ends up chained to itself.
     */
    private volatile boolean installed = false;

    @Override
    public synchronized void syErrorInitApplication(Application application) {
        if (installed) {
            return;
        }
        installed = true;
        // The earlier handler is captured before replacement so it still runs after logging. When
        // there was none, the exception is only logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e(TAG, "uncaughtException: " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    @Override
    public void throwErr(Throwable e) {
        Log.e(TAG, "throwErr: " + e, e);
    }
}
