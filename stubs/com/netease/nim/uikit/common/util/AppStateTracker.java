/*
 * Stand-in for the IM UI kit (not served): tells when the app comes to the foreground or goes to the background.
 */
package com.netease.nim.uikit.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities: the first start is the turn into the foreground and the last stop
 * the turn into the background. A stop during a configuration change (rotation) does not count.
 */
public class AppStateTracker {

    public interface AppStateChangeListener {

        void appTurnIntoForeground(Activity activity);

        void appTurnIntoBackGround(Activity activity);
    }

    public static void track(Application application, final AppStateChangeListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;
            private boolean changingConfiguration;

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                if (started == 1 && !changingConfiguration && listener != null) {
                    listener.appTurnIntoForeground(activity);
                }
                changingConfiguration = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
                if (activity.isChangingConfigurations()) {
                    changingConfiguration = true;
                    return;
                }
                if (started == 0 && listener != null) {
                    listener.appTurnIntoBackGround(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
