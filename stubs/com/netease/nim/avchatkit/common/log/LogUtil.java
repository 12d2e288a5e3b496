/*
 * Stand-in for the audio/video call kit (needs devices and a media server): its log helper,
 * writing to android.util.Log.
 */
package com.netease.nim.avchatkit.common.log;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
