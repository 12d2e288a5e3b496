/*
 * Stand-in for React Native (cannot run on the JVM here): an ActivityEventListener that ignores
 * every result, for subclasses to override.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public class BaseActivityEventListener implements ActivityEventListener {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
