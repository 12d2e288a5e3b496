/*
 * Stand-in for React Native (cannot run on the JVM here): the array JS receives from Java; here a
 * plain JavaOnlyArray, with no native memory behind it.
 */
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {
}
