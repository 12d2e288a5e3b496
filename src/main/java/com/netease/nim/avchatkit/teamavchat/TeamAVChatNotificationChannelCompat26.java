/*
 * Registers the notification channel for team audio/video tips, but only when the device runs
 * Android O (API 26) or later and the app also targets O. getNIMChannelId hands out the channel id
 * for building notifications, and createNIMMessageNotificationChannel creates the channel once,
 * using localized strings for its name and description.
 */
package com.netease.nim.avchatkit.teamavchat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.R;

/**
 * 版本号兼容
 */
class TeamAVChatNotificationChannelCompat26 {

    private static final String NIM_CHANNEL_ID = "nim_team_avchat_tip_channel_001";

    private static String NIM_CHANNEL_DESC = "Team AV chat tip notification";

    private static String NIM_CHANNEL_NAME = "Team AV chat tip channel";

    static String getNIMChannelId(Context context) {
        // Returns null below O, where notifications carry no channel id.
        return isBuildAndTargetO(context) ? NIM_CHANNEL_ID : null;
    }


    static void createNIMMessageNotificationChannel(Context context) {
        if (!isBuildAndTargetO(context)) {
            return;
        }
        // Must run before buildNIMMessageChannel so the channel gets the localized strings rather
        // than the English defaults held in the fields.
        configLanguage(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Creates the channel only when it does not exist yet, so an existing channel keeps the
        // name and description it was first created with.
        if (notificationManager.getNotificationChannel(NIM_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(buildNIMMessageChannel());
        }
    }

    private static NotificationChannel buildNIMMessageChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(NIM_CHANNEL_ID, NIM_CHANNEL_NAME, NotificationManager
                .IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(NIM_CHANNEL_DESC);
        notificationChannel.enableVibration(true);
        notificationChannel.setShowBadge(false);

        return notificationChannel;
    }

    private static boolean isBuildAndTargetO(Context context) {
        // Both the device SDK level and the app's targetSdkVersion must be at least O.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }

    private static void configLanguage(Context context) {
        context.getResources().getConfiguration().locale.getLanguage();
        // The name and the description both take the same string resource.
        NIM_CHANNEL_NAME = AVChatKit.getContext().getString(R.string.avchat_apns_title);
        NIM_CHANNEL_DESC = AVChatKit.getContext().getString(R.string.avchat_apns_title);
    }

}
