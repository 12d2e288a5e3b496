/*
 * Stand-in for the IM cloud SDK (not served): the pending result of a request to the in-memory cloud.
 */
package com.netease.nimlib.sdk;

/**
 * The in-memory cloud answers at once, so setCallback calls the callback before it returns, on the
 * calling thread. A future whose callback is never set simply drops its result.
 */
public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
