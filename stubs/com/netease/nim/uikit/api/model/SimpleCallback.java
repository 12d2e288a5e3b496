/*
 * Stand-in for the IM UI kit (not served): a one-method result callback of the kit's providers.
 */
package com.netease.nim.uikit.api.model;

public interface SimpleCallback<T> {

    /**
     * @param success whether the request worked
     * @param result  the result (for lists, an empty list on failure)
     * @param code    200 on success, else the IM SDK's error code
     */
    void onResult(boolean success, T result, int code);
}
