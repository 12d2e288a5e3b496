/*
 * Stand-in for the IM cloud SDK (not served): an already-answered request to the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * Holds the answer; every callback set on it is called at once on the calling thread.
 */
final class CloudFuture<T> implements AbortableFuture<T> {

    private final int code;
    private final T result;

    private CloudFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    static <T> CloudFuture<T> ok(T result) {
        return new CloudFuture<>(NimCloud.CODE_OK, result);
    }

    /** Success (with a null result) for CODE_OK, failure with the code otherwise. */
    static <T> CloudFuture<T> of(int code) {
        return new CloudFuture<>(code, null);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (code == NimCloud.CODE_OK) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }

    @Override
    public boolean abort() {
        return false;
    }
}
