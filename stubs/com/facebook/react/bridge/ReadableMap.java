/*
 * Stand-in for React Native (cannot run on the JVM here): a read-only JS object passed between JS
 * and Java. Numbers are doubles, as in JS.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    /** True when the key is present, even with a null value. */
    boolean hasKey(String name);

    /** The getters throw NoSuchElementException for a missing key and ClassCastException for a wrong type. */
    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    /** Deep copy as plain Java: numbers as Double, maps as HashMap, arrays as ArrayList. */
    HashMap<String, Object> toHashMap();
}
