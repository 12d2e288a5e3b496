/*
 * Stand-in for React Native (cannot run on the JVM here): the answer to one JS call of a
 * @ReactMethod; whoever drives a run implements it to read the result.
 */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, String message, WritableMap userInfo);
}
