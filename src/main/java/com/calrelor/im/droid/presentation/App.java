/*
 * Keeps the one application object in a static field set in onCreate, builds the process-wide
 * services there in a fixed order, and hands out the React Native host and a player provider made
 * on first request.
 */
package com.calrelor.im.droid.presentation;

import android.app.Application;
import android.content.Context;

import com.calrelor.im.droid.data.repository.IMDRepositoryImpl;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.extensions.ExoplayerProvider;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.netease.nim.demo.NimApplication;

import java.util.Collections;
import java.util.List;

/**
 * The application: sets up the repository and the IM side (NimApplication), and holds the React
 * Native host through which the pages run and IMDReactBridgeModule is registered.
 */
public class App extends Application {

    /**
     * Null until onCreate runs, so getInstance and getAppContext only work after the application
     * is created.
     */
    private static App instance;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // A single package whose only native module is IMDReactBridgeModule, made anew for
            // each React context.
            return Collections.singletonList(
                    reactContext -> Collections.singletonList(new IMDReactBridgeModule(reactContext)));
        }
    };

    private ExoplayerProvider exoplayerProvider;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AndroidKit.init(this);
        // Assigned before Source.onCreate, so the repository is already in place when that call
        // runs.
        Source.imdRepository = new IMDRepositoryImpl();
        Source.onCreate();
        new NimApplication(this).onCreate();
    }

    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /**
     * Synchronized so that first calls made at the same time build just one provider.
     */
    public synchronized ExoplayerProvider getExoplayerProvider() {
        if (exoplayerProvider == null) {
            exoplayerProvider = new ExoplayerProvider(this);
        }
        return exoplayerProvider;
    }
}
