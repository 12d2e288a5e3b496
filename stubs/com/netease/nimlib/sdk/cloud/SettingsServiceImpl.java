/*
 * Stand-in for the IM cloud SDK (not served): SettingsService over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.settings.SettingsService;

/**
 * The multiport push switch is only a flag on the logged-in account in the in-process cloud, set
 * at once.
 */
final class SettingsServiceImpl implements SettingsService {

    private final Cloud cloud;

    SettingsServiceImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public boolean isMultiportPushOpen() {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            return me != null && me.multiportPushOpen;
        }
    }

    @Override
    public InvocationFuture<Void> updateMultiportPushConfig(boolean open) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            if (me == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            me.multiportPushOpen = open;
            return CloudFuture.ok(null);
        }
    }
}
