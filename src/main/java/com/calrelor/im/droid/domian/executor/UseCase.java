package com.calrelor.im.droid.domian.executor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * UseCase is an abstraction to represent the use cases {Interactor} that interact with the data source
 * which essentially is the part of the domain.
 *
 * @param <Q> the request type.
 * @param <P> the response type.
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    /**
     * A random id made once per instance and passed to createApiPackage by each task. Reusing an
     * instance reuses the id.
     */
    private String UUID = java.util.UUID.randomUUID().toString();

    private Q mRequestValues;

    private UseCaseCallback<P> mUseCaseCallback;

    public UseCase() {
    }

    public void setRequestValues(Q requestValues) {
        mRequestValues = requestValues;
    }

    public Q getRequestValues() {
        return mRequestValues;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return mUseCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        mUseCaseCallback = useCaseCallback;
    }

    /**
     * Executes the use case asynchronously.
     *
     */

    public abstract void executeUseCase(final Q requestValues);

    /**
     * Runs with whatever setRequestValues stored, which is null if it was never called.
     */
    void run() {
        executeUseCase(mRequestValues);
    }

    /**
     * An inner class, so it reports to the owning use case's callback. That callback must be set
     * before the request completes.
     */
    public abstract class CallbackAdapter implements Callback {
        protected CallbackAdapter() {
        }

        @Override
        public void onFailure(Call call, IOException e) {
            getUseCaseCallback().onError(e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) {
                try {
                    execute(call, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    getUseCaseCallback().onError(e.getMessage());
                }
        }

        public abstract void execute(Call call, Response response) throws Exception;
    }

    public String getUUID() {
        return UUID;
    }

    /**
     * Data passed to a request.
     */
    public interface RequestValues {
    }

    /**
     * Data received from a request.
     */
    public interface ResponseValue {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(String errorMessage);
    }
}
