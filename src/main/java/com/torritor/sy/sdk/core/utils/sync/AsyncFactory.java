/*
 * Declares the asynchronous utility module reached through the util factory: a shared scheduled
 * executor, posting to the UI thread, handlers on the main looper or on newly started threads, and
 * task submission that returns Futures.
 */
package com.torritor.sy.sdk.core.utils.sync;

import com.torritor.sy.sdk.core.listener.UtilModule;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * {@link com.torritor.sy.sdk.core.factory.UtilFactory#async()}
 */
public interface AsyncFactory extends UtilModule {

    ScheduledExecutorService getScheduled();

    /**
     * 在 UI 线程执行
     */
    void uiThread(Runnable runnable);

    SyHandler mainUiHandler();

    /**
     * 新建一个已启动的异步线程 handler
     */
    SyHandler newAsyncHandler(String name);

    SyHandler.Builder newAsyncHandlerBuilder(String name);

    Future<?> submit(Runnable runnable);

    <T> Future<T> submit(Callable<T> callable);
}
