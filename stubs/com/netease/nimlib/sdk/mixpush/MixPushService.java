/*
 * Stand-in for the IM cloud SDK (not served): the vendor push switch and FCM launch intents.
 */
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;

import com.netease.nimlib.sdk.InvocationFuture;

public interface MixPushService {

    /**
     * Turns vendor push for the logged-in account on or off (NimCloud.isPushEnabled).
     */
    InvocationFuture<Void> enable(boolean enable);

    /**
     * True when the intent carries an FCM payload under NimCloud.FCM_PAYLOAD_EXTRA (see
     * NimCloud.fcmIntent).
     */
    boolean isFCMIntent(Intent intent);

    /**
     * The payload JSON of an FCM intent, or null.
     */
    String parseFCMPayload(Intent intent);
}
