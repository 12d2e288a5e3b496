/*
 * Stand-in for the IM cloud SDK (not served): the outcome of one request to the in-memory cloud.
 */
package com.netease.nimlib.sdk;

/**
 * Exactly one method is called per request: onSuccess, onFailed with a code (see NimCloud.CODE_*)
 * or onException.
 */
public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
