/*
 * Stand-in for React Native (cannot run on the JVM here): the activity's own back handling, which
 * ReactInstanceManager.onBackPressed calls because there is no JS to consume the back press.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
