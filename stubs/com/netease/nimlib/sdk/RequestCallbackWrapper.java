/*
 * Stand-in for the IM cloud SDK (not served): folds the three request outcomes into one onResult.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.cloud.NimCloud;

/**
 * onResult gets (200, result, null) on success, (code, null, null) on failure and
 * (NimCloud.CODE_EXCEPTION, null, exception) on an exception.
 */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T result) {
        onResult(NimCloud.CODE_OK, result, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(NimCloud.CODE_EXCEPTION, null, exception);
    }
}
