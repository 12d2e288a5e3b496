/*
 * Stand-in for React Native (cannot run on the JVM here): supplies the native modules that
 * ReactInstanceManager creates with the context.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
