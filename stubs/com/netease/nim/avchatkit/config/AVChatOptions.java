/*
 * Stand-in for the audio/video call kit (needs devices and a media server): the options the app
 * hands to AVChatKit.init.
 */
package com.netease.nim.avchatkit.config;

import android.app.Activity;
import android.content.Context;

/**
 * The app subclasses this to log out; the kit keeps the options for the life of the process.
 */
public class AVChatOptions {

    /** The app's launcher screen; a call notification would open it. */
    public Class<? extends Activity> entranceActivity;

    /** The small icon for the kit's notifications (a drawable resource id, 0 for none). */
    public int notificationIconRes;

    /** Called by the kit when the account has to be logged out. Does nothing unless overridden. */
    public void logout(Context context) {
    }
}
