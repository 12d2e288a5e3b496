/*
 * Stand-in for React Native (cannot run on the JVM here): receives the result of a permission
 * request made through a PermissionAwareActivity.
 */
package com.facebook.react.modules.core;

public interface PermissionListener {

    /** Returns true when the listener is done and can be dropped. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
