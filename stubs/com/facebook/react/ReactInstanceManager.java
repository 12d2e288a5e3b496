/*
 * Stand-in for React Native (cannot run on the JVM here): creates the ReactApplicationContext and
 * the packages' native modules at once on the calling thread (no JS runs), and passes activity
 * lifecycle, back presses and activity results on to it.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Application application;
    private final List<ReactPackage> packages;
    private volatile ReactApplicationContext currentReactContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
    }

    /** Null until createReactContextInBackground has run. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /**
     * Despite the name, creates the context and every package's native modules right away on the
     * calling thread. Does nothing when the context already exists.
     */
    public synchronized void createReactContextInBackground() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        if (currentActivity != null) {
            context.onHostResume(currentActivity);
        }
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
        }
        currentReactContext = context;
    }

    /** Makes the activity current and its handler the one onBackPressed calls. */
    public synchronized void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        currentActivity = activity;
        backBtnHandler = handler;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    /** Drops the back handler; the paused activity stays current, as it is not destroyed. */
    public synchronized void onHostPause(Activity activity) {
        if (activity == currentActivity) {
            backBtnHandler = null;
        }
    }

    /** Forgets the activity, and its back handler, if it is the current one. */
    public synchronized void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
        }
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy(activity);
        }
    }

    /** No JS can handle the press here, so the resumed activity's own back handling runs. */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler;
        synchronized (this) {
            handler = backBtnHandler;
        }
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }

    /** Passes the result to the context's ActivityEventListeners; ignored before it exists. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
