/*
 * Stand-in for React Native (cannot run on the JVM here): owns the app's single
 * ReactInstanceManager, made on first use from the subclass's packages.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    /** Creates the manager on the first call and returns the same one afterwards. */
    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    public Application getApplication() {
        return application;
    }

    protected abstract List<ReactPackage> getPackages();
}
