/*
 * Stand-in for the IM cloud SDK (not served): the app's hook for vendor push notifications.
 */
package com.netease.nimlib.sdk.mixpush;

public interface MixPushMessageHandler {

    /**
     * Removes the push notifications shown for the given push type; true when handled.
     */
    boolean cleanMixPushNotifications(int pushType);
}
