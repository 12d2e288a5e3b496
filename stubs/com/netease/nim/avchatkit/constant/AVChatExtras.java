/*
 * Stand-in for the audio/video call kit (needs devices and a media server): intent extra names
 * the app reads.
 */
package com.netease.nim.avchatkit.constant;

public final class AVChatExtras {

    /** Set on the intent that opens the app's entrance activity from a call notification. */
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";

    private AVChatExtras() {
    }
}
