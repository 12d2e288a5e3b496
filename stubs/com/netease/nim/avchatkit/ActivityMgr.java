/*
 * Stand-in for the audio/video call kit (needs devices and a media server): takes the
 * application at start-up so the kit has a context (AVChatKit.getContext).
 */
package com.netease.nim.avchatkit;

import android.app.Application;

public enum ActivityMgr {

    INST;

    /** Hands the application's context to AVChatKit.setContext. Call it once, before AVChatKit.init. */
    public void init(Application application) {
        AVChatKit.setContext(application.getApplicationContext() != null
                ? application.getApplicationContext() : application);
    }
}
