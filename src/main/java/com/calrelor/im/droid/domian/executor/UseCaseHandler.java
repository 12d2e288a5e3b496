package com.calrelor.im.droid.domian.executor;

/**
 * Runs use cases on the scheduler's threads and hands their results back through the scheduler,
 * so the callbacks arrive on the thread that created the handler (the main thread).
 */
public class UseCaseHandler {

    private static UseCaseHandler INSTANCE;

    private final UseCaseScheduler mUseCaseScheduler;

    public UseCaseHandler(UseCaseScheduler useCaseScheduler) {
        mUseCaseScheduler = useCaseScheduler;
    }

    public static synchronized UseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return INSTANCE;
    }

    /**
     * A null callback runs the use case for its side effects alone. The values may be typed only
     * as RequestValues by the caller; they must be what the use case takes.
     */
    @SuppressWarnings("unchecked")
    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, UseCase.RequestValues values, UseCase.UseCaseCallback<R> callback) {
        useCase.setRequestValues((T) values);
        useCase.setUseCaseCallback(new UiCallbackWrapper<>(callback, this));
        mUseCaseScheduler.execute(useCase::run);
    }

    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                  final UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.notifyResponse(response, useCaseCallback);
    }

    private <V extends UseCase.ResponseValue> void notifyError(final UseCase.UseCaseCallback<V> useCaseCallback,
                                                               String msg) {
        mUseCaseScheduler.onError(useCaseCallback, msg);
    }

    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue> implements
            UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> mCallback;
        private final UseCaseHandler mUseCaseHandler;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
            mCallback = callback;
            mUseCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            if (mCallback != null) {
                mUseCaseHandler.notifyResponse(response, mCallback);
            }
        }

        @Override
        public void onError(String errorMessage) {
            if (mCallback != null) {
                mUseCaseHandler.notifyError(mCallback, errorMessage);
            }
        }
    }
}
