/*
 * Stand-in for the IM cloud SDK (not served): the status bar notification the SDK shows for a
 * message received while the app is in the background.
 */
package com.netease.nimlib.sdk.cloud;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Knows whether any activity of the app is started (the app is in the foreground). A message
 * received in the background gets one notification per session, replacing the one before: the
 * app's name over "sender: content" (a custom message's content is the text the sender gave for
 * it). Tapping it opens the app's launcher activity with the message in the extra
 * "com.netease.nim.EXTRA.NOTIFY_CONTENT" (an ArrayList of IMMessage).
 */
public final class MessageNotifier {

    static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    private static final String CHANNEL_ID = "nim_message_channel";

    private static Context app;
    private static int started;

    private MessageNotifier() {
    }

    /** NIMClient.init: from now on the activities of this application are counted. */
    public static synchronized void attach(Context context) {
        if (context == null || context.getApplicationContext() == app) {
            return;
        }
        app = context.getApplicationContext();
        started = 0;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Shows the message when the app is in the background; the config's ring and vibrate apply. */
    static synchronized void show(IMMessage message, StatusBarNotificationConfig config) {
        if (app == null || started > 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));

        Intent entrance = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        entrance.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        entrance.putExtra(EXTRA_NOTIFY_CONTENT, new ArrayList<>(Collections.singletonList(message)));
        PendingIntent open = PendingIntent.getActivity(app, message.getSessionId().hashCode(), entrance,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String content = message.getContent();
        String text = TextUtils.isEmpty(content) ? message.getFromNick() : message.getFromNick() + ": " + content;
        int defaults = (config == null || config.ring ? NotificationCompat.DEFAULT_SOUND : 0)
                | (config == null || config.vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0);
        manager.notify(message.getSessionId().hashCode(), new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(appName)
                .setContentText(text)
                .setTicker(text)
                .setWhen(message.getTime())
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(open)
                .build());
    }
}
