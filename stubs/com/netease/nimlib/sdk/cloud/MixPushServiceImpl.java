/*
 * Stand-in for the IM cloud SDK (not served): MixPushService over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import android.content.Intent;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.mixpush.MixPushService;

/**
 * enable only stores this account's flag in the in-process cloud and answers at once, without
 * contacting any server.
 */
final class MixPushServiceImpl implements MixPushService {

    private final Cloud cloud;

    MixPushServiceImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public InvocationFuture<Void> enable(boolean enable) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            if (me == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            me.pushEnabled = enable;
            return CloudFuture.ok(null);
        }
    }

    @Override
    public boolean isFCMIntent(Intent intent) {
        return intent != null && intent.hasExtra(NimCloud.FCM_PAYLOAD_EXTRA);
    }

    @Override
    public String parseFCMPayload(Intent intent) {
        return intent == null ? null : intent.getStringExtra(NimCloud.FCM_PAYLOAD_EXTRA);
    }
}
