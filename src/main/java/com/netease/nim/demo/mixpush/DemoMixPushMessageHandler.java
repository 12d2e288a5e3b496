package com.netease.nim.demo.mixpush;

import android.app.NotificationManager;
import android.content.Context;

import com.netease.nim.demo.DemoCache;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

/**
 * The app's handler for vendor push notifications.
 */
public class DemoMixPushMessageHandler implements MixPushMessageHandler {

    /**
     * Removes every notification the app shows, whatever the push type; false when there is no
     * context or notification service to do it with.
     */
    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        Context context = DemoCache.getContext();
        if (context == null) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        manager.cancelAll();
        return true;
    }
}
