/*
 * Stand-in for React Native (cannot run on the JVM here): a JS array that Java fills in before
 * handing it to JS.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushMap(ReadableMap value);
}
