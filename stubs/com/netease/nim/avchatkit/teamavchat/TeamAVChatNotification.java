/*
 * Stand-in for the audio/video call kit (needs devices and a media server): the notification of
 * an incoming meeting call, on the kit's channel (TeamAVChatNotificationChannelCompat26).
 */
package com.netease.nim.avchatkit.teamavchat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.constant.AVChatExtras;

public final class TeamAVChatNotification {

    private static final int NOTIFICATION_ID = 0x7EA3;

    private TeamAVChatNotification() {
    }

    /**
     * Shows "meeting: caller is calling"; tapping it opens the options' entrance activity with
     * AVChatExtras.EXTRA_FROM_NOTIFICATION.
     */
    public static void show(Context context, AVChatOptions options, String meeting, String caller) {
        TeamAVChatNotificationChannelCompat26.createNIMMessageNotificationChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                TeamAVChatNotificationChannelCompat26.getNIMChannelId(context))
                .setContentTitle(meeting)
                .setContentText(caller + " is calling")
                .setSmallIcon(options != null && options.notificationIconRes != 0
                        ? options.notificationIconRes : android.R.drawable.sym_call_incoming)
                .setOngoing(true);
        if (options != null && options.entranceActivity != null) {
            Intent intent = new Intent(context, options.entranceActivity)
                    .putExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    /** Removes the notification (answered, declined or the meeting left). */
    public static void cancel(Context context) {
        manager(context).cancel(NOTIFICATION_ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
