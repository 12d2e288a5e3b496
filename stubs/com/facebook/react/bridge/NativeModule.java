/*
 * Stand-in for React Native (cannot run on the JVM here): a Java module exposed to JS under a name.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    /** The name JS uses to reach this module. */
    String getName();
}
