/*
 * Stand-in for React Native (cannot run on the JVM here): an activity that runs permission
 * requests for a page and reports the result to the given listener.
 */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
