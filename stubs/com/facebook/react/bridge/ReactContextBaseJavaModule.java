/*
 * Stand-in for React Native (cannot run on the JVM here): base of a native module that keeps its
 * ReactApplicationContext and reads the current activity from it.
 */
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    /** The context's current activity, or null when none is resumed. */
    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    /** Teardown hook for subclasses; nothing tears modules down here, so nothing calls it. */
    public void invalidate() {
    }
}
