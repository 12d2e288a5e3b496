/*
 * Stand-in for React Native (cannot run on the JVM here): the map JS receives from Java; here a
 * plain JavaOnlyMap, with no native memory behind it.
 */
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
}
