/*
 * Stand-in for React Native (cannot run on the JVM here): a read-only JS array passed between JS
 * and Java.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    /** Deep copy as plain Java: numbers as Double, maps as HashMap, arrays as ArrayList. */
    ArrayList<Object> toArrayList();
}
