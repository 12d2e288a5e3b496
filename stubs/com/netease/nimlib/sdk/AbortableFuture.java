/*
 * Stand-in for the IM cloud SDK (not served): a request future that could be cancelled, used for login.
 */
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {

    /**
     * Returns false: the in-memory cloud has always finished the request already.
     */
    boolean abort();
}
