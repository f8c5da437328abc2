package com.torritor.sy.sdk.core.config;

import android.support.annotation.CheckResult;
import android.util.Log;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.InitCallback;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SyInnerMapKey(UtilModule.class)
@SyInnerObject(UtilFactory.class)
public class InitRegister implements UtilModule {

    private final UtilFactory utilFactory;
    /**
     * Starts with no permits. Each finish() releases one on the semaphore current at its register
     * call, and invokeCallback waits for as many permits as there were register calls.
     */
    private volatile Semaphore semaphore = new Semaphore(0);
    private final AtomicInteger registerCount = new AtomicInteger(0);
    private SyHandler handler;

    public static final String TAG = "sy-init-event";

    public InitRegister(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {
        // A daemon thread does the waiting so the UI thread is never blocked. Only initFinish is
        // posted to the UI.
        handler = utilFactory.async().newAsyncHandlerBuilder("sy-init-callback")
                .setDaemon(true)
                .buildAndStart();
    }

    /**
     * 注册初始化事件
     *
     * @return .
     */
    @CheckResult(suggest = "#finish()")
    public RegisterEventFinish register(final String message) {
        // Each call adds one to the count. The returned finish() must be called once, or the wait
        // runs until its timeout.
        final long start = System.currentTimeMillis();
        final Semaphore roundSemaphore = semaphore;
        registerCount.getAndIncrement();
        Log.d(TAG, String.format("[注册初始化事件：%s]", message));
        return () -> {
            long consumed = System.currentTimeMillis() - start;
            Log.d(TAG, String.format("[完成初始化事件：%s %d ms]", message, consumed));
            roundSemaphore.release(1);// 计数事件完成
        };
    }

    /**
     * 初始化回调
     *
     * @param initCallback callback
     */
    public void invokeCallback(final InitCallback initCallback) {
        // 执行初始化回调
        handler.post(() -> {
            // With nothing registered, the callback runs without waiting.
            if (registerCount.get() == 0) {     // 没有注册初始化事件
                Log.d(TAG, "init callback");
                SyHandler.getUi().post(initCallback::initFinish);
                return;
            }
            // The events this round waits for; one registered meanwhile stays counted for the next round.
            final int count = this.registerCount.get();
            try {
                // lazy 初始化如果超过一定的时间，就认为失败
                boolean result;
                long timeout;
                if (AppMarket.isLive()) {
                    AppMarket market = AppMarket.singleInstance();
                    timeout = market.initLazyWaitTimeOut();
                } else {
                    // Without an app market the wait is 5 milliseconds.
                    timeout = 5;
                }
                if (timeout > 0) {
                    // result 只有2种可能， 1： 完成， 2： 超时
                    result = semaphore.tryAcquire(count, timeout, TimeUnit.MILLISECONDS);
                } else {
                    // A timeout of 0 or less does not wait. It fails at once unless every event
                    // has already finished.
                    result = this.semaphore.tryAcquire(count);
                }
                Log.d(TAG, "init result : " + result);
                // A timed-out round's late finishes go to the replaced semaphore, not the next round.
                if (!result) semaphore = new Semaphore(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
                SyGlobalUtils.event().throwErr(new SyException("初始化异常", e));
            } finally {
                // Counted down whatever the outcome, so a later invokeCallback with no new
                // registrations calls back directly.
                this.registerCount.addAndGet(-count);  // 计数器减去本轮事件
            }
            // initFinish is always delivered, on success, timeout or interrupt alike. This warning
            // is logged in every case.
            Log.w(TAG, "init callback but error");
            SyHandler.getUi().post(initCallback::initFinish);
        });
    }


    public interface RegisterEventFinish {

        /**
         * 完成事件
         */
        void finish();
    }

}
