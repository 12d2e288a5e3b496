/*
 * Stand-in for React Native (cannot run on the JVM here): a JS object that Java fills in before
 * handing it to JS.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);

    /** Copies every entry of the source into this map, replacing entries with the same key. */
    void merge(ReadableMap source);
}
