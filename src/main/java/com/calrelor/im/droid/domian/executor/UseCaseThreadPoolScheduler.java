/*
 * Runs use case work on a small thread pool and posts success and error callbacks through a
 * Handler, so they run on the thread whose Looper created this scheduler.
 */
package com.calrelor.im.droid.domian.executor;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UseCaseThreadPoolScheduler implements UseCaseScheduler {

    public static final int POOL_SIZE = 2;
    public static final int MAX_POOL_SIZE = 4;
    public static final int TIMEOUT = 60;
    /**
     * new Handler() binds to the creating thread's Looper and throws if that thread has none, so
     * create this on the main thread for UI-thread callbacks.
     */
    private final Handler mHandler = new Handler();
    ThreadPoolExecutor mThreadPoolExecutor;

    public UseCaseThreadPoolScheduler() {
        // With an unbounded LinkedBlockingDeque, the pool adds threads past the core size only
        // when the queue is full, which never happens, so at most POOL_SIZE threads run and queued
        // tasks wait in order.
        mThreadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, TIMEOUT, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>());
    }

    @Override
    public void execute(Runnable runnable) {
        mThreadPoolExecutor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValue> void onError(final UseCase.UseCaseCallback<V> useCaseCallback, String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onError(msg);
            }
        });
    }
}
