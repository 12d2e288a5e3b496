/*
 * Stand-in for the IM cloud SDK (not served): the logged-in account's multi-device push switch.
 */
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.sdk.InvocationFuture;

public interface SettingsService {

    /**
     * Whether the phone still gets pushes while a desktop client is online (false until set).
     */
    boolean isMultiportPushOpen();

    InvocationFuture<Void> updateMultiportPushConfig(boolean open);
}
