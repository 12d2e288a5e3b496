/*
 * Stand-in for React Native (cannot run on the JVM here): holds the event emitter interface through
 * which native code sends events to JS; ReactContext.getJSModule returns a recording emitter.
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /** JS-side event emitter; here each emit is recorded in ReactContext.getEmittedEvents(). */
    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
