/*
 * Stand-in for React Native (cannot run on the JVM here): receives the activity results that
 * ReactInstanceManager.onActivityResult forwards through the ReactContext.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
