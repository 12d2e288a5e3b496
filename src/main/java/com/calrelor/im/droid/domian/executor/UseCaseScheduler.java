/*
 * Sets how use cases run: execute hands work to an executor, and notifyResponse and onError
 * deliver results to a callback as each implementation decides.
 */
package com.calrelor.im.droid.domian.executor;

/**
 * 异步消息队列调度组件，至于接收上层各种Task，调度的策略看各个实现类
 * 比如 一次就放行case，顺序执行所有case
 */
public interface UseCaseScheduler {

    void execute(Runnable runnable);

    /**
     * notice 异步线程-》转换UI线程
     */
    <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallback<V> useCaseCallback);

    <V extends UseCase.ResponseValue> void onError(final UseCase.UseCaseCallback<V> useCaseCallback, String msg);
}
