/*
 * Stand-in for the IM cloud SDK (not served): keeps the app's vendor push handler.
 */
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.cloud.Cloud;

public final class NIMPushClient {

    private NIMPushClient() {
    }

    /**
     * Replaces the registered handler (NimCloud.mixPushHandler reads it back).
     */
    public static void registerMixPushMessageHandler(MixPushMessageHandler handler) {
        Cloud.get().setMixPushHandler(handler);
    }
}
