/*
 * Every reminder uses one channel and one notification id, so a new reminder replaces the shown
 * one, and cancel removes whichever is up. The constructor keeps the application context and the
 * notification manager, and later calls only read them. When showing, the channel is made first,
 * then the notification is built with a tap intent when the app has a launcher activity.
 */
package com.netease.nim.demo.jsbridge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calrelor.im.R;

/**
 * Posts and removes the app's reminder notification (e.g. a calendar event reminder). Tapping it
 * opens the app.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "calrelor_reminder_channel_001";

    /**
     * Used by both notify and cancel, and also as the PendingIntent request code;
     * FLAG_UPDATE_CURRENT then makes each new reminder refresh the same intent.
     */
    private static final int NOTIFICATION_ID = 0x1001;

    private final Context context;

    private final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        // The application context outlives any activity passed in; the given context is kept only
        // when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * With active, shows the text under the app name, replacing the reminder shown before;
     * otherwise removes the reminder (the text is then unused).
     */
    public void activeCallingNotification(boolean active, String text) {
        if (notificationManager == null) {
            return;
        }
        if (active) {
            // On Android O and later a notification posted to a channel that does not exist is not
            // shown, so the channel must exist before notify.
            createChannel();
            notificationManager.notify(NOTIFICATION_ID, buildNotification(text).build());
        } else {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private NotificationCompat.Builder buildNotification(String text) {
        String title = context.getString(R.string.app_name);
        // Priority and defaults take effect only below Android O; from O on, the channel's
        // importance, vibration and lights decide instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        PendingIntent contentIntent = buildContentIntent();
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder;
    }

    /**
     * Opens the app's launcher activity; null when the app has none.
     */
    private PendingIntent buildContentIntent() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return null;
        }
        // NEW_TASK is needed to start an activity from the application context;
        // RESET_TASK_IF_NEEDED brings an existing task of the app forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later reject a PendingIntent without a mutability flag; the intent
            // needs no changes afterwards.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags);
    }

    /**
     * From Android O on a notification needs a channel; an existing channel is left as it is.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || notificationManager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }
        String name = context.getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(name);
        channel.enableVibration(true);
        channel.enableLights(true);
        notificationManager.createNotificationChannel(channel);
    }
}
