/*
 * Stand-in for React Native (cannot run on the JVM here): the context the native modules share.
 * It tracks the current activity, forwards activity results to listeners, keeps the native
 * modules, and records the events sent to JS so whoever plays JS can read them.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /** One event sent to JS through RCTDeviceEventEmitter.emit. */
    public static final class EmittedEvent {
        private final String name;
        private final Object params;

        EmittedEvent(String name, Object params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public Object getParams() {
            return params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final List<NativeModule> nativeModules = new CopyOnWriteArrayList<>();
    // Events may be emitted from any thread (e.g. timer threads).
    private final List<EmittedEvent> emittedEvents = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            (eventName, data) -> emittedEvents.add(new EmittedEvent(eventName, data));
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Only RCTDeviceEventEmitter exists here; its emits go to getEmittedEvents(). */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(emitter);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " here");
    }

    /** Snapshot of the events emitted so far, oldest first. */
    public List<EmittedEvent> getEmittedEvents() {
        return new ArrayList<>(emittedEvents);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /** The resumed activity, or null before the first resume and after its destroy. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The first kept native module that is an instance of the class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    /** Called by ReactInstanceManager with each module its packages create. */
    public void addNativeModule(NativeModule module) {
        nativeModules.add(module);
    }

    /** Called by ReactInstanceManager when an activity resumes. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    /** Called by ReactInstanceManager when an activity is destroyed; forgets it if current. */
    public void onHostDestroy(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /** Called by ReactInstanceManager; passes the result to every listener, in order added. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
