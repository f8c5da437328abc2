/*
 * Wraps an Android Handler in three forms: the shared main-looper handler, a handler on the
 * calling thread's looper, or one bound to a freshly started HandlerThread. Thread-backed handlers
 * keep their thread so quitSafely can stop it. The main-looper handler has none, so quitting it
 * does nothing and returns false. Builder must end with buildAndStart, which starts the thread
 * before reading its looper.
 */
package com.torritor.sy.sdk.core.utils.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

/**
 * Handler 封装: UI 线程 handler 与独立线程 handler
 */
public class SyHandler extends Handler {

    public static final String TAG = "sy-handler";

    /**
     * Created lazily by getUi with double-checked locking; volatile makes other threads see a
     * fully constructed instance.
     */
    private static volatile SyHandler ui;

    /**
     * 独立线程, UI 线程的 handler 为 null
     */
    private final HandlerThread thread;

    private SyHandler(Looper looper, HandlerThread thread) {
        super(looper);
        this.thread = thread;
    }

    /**
     * UI 线程 handler (单例)
     */
    public static SyHandler getUi() {
        if (ui == null) {
            synchronized (SyHandler.class) {
                if (ui == null) {
                    ui = new SyHandler(Looper.getMainLooper(), null);
                }
            }
        }
        return ui;
    }

    /**
     * 当前线程的 handler, 当前线程没有 Looper 时使用 UI 线程
     */
    public static SyHandler get() {
        // A non-main thread with its own looper gets a new handler on every call, not a cached
        // one. Threads without a looper fall back to the UI handler, so callers always get a
        // usable handler.
        Looper looper = Looper.myLooper();
        if (looper == null || looper == Looper.getMainLooper()) {
            return getUi();
        }
        return new SyHandler(looper, null);
    }

    /**
     * 新建并启动一个线程 handler
     */
    public static SyHandler newThread(String name) {
        return newThreadBuilder(name).buildAndStart();
    }

    public static Builder newThreadBuilder(String name) {
        return new Builder(name);
    }

    /**
     * @param label 任务说明, 只用于日志
     */
    public final boolean post(String label, Runnable runnable) {
        Log.v(TAG, "post: " + label);
        return post(runnable);
    }

    /**
     * 处理完已到期的消息后结束线程; UI 线程不会结束
     */
    public boolean quitSafely() {
        if (thread == null) {
            return false;
        }
        return thread.quitSafely();
    }

    public boolean isAlive() {
        // For the UI handler this reports on the main thread.
        return getLooper().getThread().isAlive();
    }

    public boolean isInterrupted() {
        return getLooper().getThread().isInterrupted();
    }

    public static class Builder {
        private final String name;
        private boolean daemon = false;

        private Builder(String name) {
            this.name = name;
        }

        public Builder setDaemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        public SyHandler buildAndStart() {
            HandlerThread thread = new HandlerThread(name);
            thread.setDaemon(daemon);
            thread.start();
            return new SyHandler(thread.getLooper(), thread);
        }
    }
}
