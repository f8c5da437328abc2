/*
 * Gives the SDK one place for threading: a ten-thread scheduled pool made in the constructor runs
 * submitted Runnable and Callable work and is also handed out for scheduling, while UI work goes
 * to one shared main-thread handler. Background handlers are not kept here; each name request
 * builds a new one through SyHandler.
 */
package com.torritor.sy.sdk.core.utils.sync;

import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.factory.UtilFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * {@link com.torritor.sy.sdk.core.factory.UtilFactory#async()}
 *
 */
@SyInnerObject(UtilFactory.class)
public class AsyncFactoryImpl implements AsyncFactory {
    private final UtilFactory utilFactory;
    /**
     * Fetched once per instance; uiThread and mainUiHandler both use this same handler, so work
     * posted through either goes to one place.
     */
    private final SyHandler MAIN_HANDLER = SyHandler.getUi();
    private final ScheduledExecutorService scheduledExecutorService;

    public AsyncFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
        // Core size ten; nothing here shuts the pool down, so its threads live as long as the
        // instance.
        scheduledExecutorService = Executors.newScheduledThreadPool(10);
    }

    @Override
    public void constructorInit() {
    }

    @Override
    public ScheduledExecutorService getScheduled() {
        return scheduledExecutorService;
    }

    @Override
    public void uiThread(Runnable runnable) {
        // Hands the runnable to the shared main handler; nothing here waits for it to run.
        MAIN_HANDLER.post(runnable);
    }

    @Override
    public SyHandler mainUiHandler() {
        return MAIN_HANDLER;
    }

    @Override
    public SyHandler newAsyncHandler(String name) {
        // Each call makes a new handler from the name; no handler is cached or reused here.
        return SyHandler.newThread(name);
    }

    @Override
    public SyHandler.Builder newAsyncHandlerBuilder(String name) {
        return SyHandler.newThreadBuilder(name);
    }

    @Override
    public Future<?> submit(Runnable runnable) {
        // An exception thrown by the task is held in the returned Future rather than thrown to the
        // caller.
        return scheduledExecutorService.submit(runnable);
    }

    @Override
    public <T> Future<T> submit(Callable<T> callable) {
        return scheduledExecutorService.submit(callable);
    }
}
