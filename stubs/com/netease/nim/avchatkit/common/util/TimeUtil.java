/*
 * Stand-in for the audio/video call kit (needs devices and a media server): date formatting.
 */
package com.netease.nim.avchatkit.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    /** The pattern used when none is given. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }

    /**
     * Formats a time in milliseconds since the epoch in the device's time zone, with the given
     * SimpleDateFormat pattern, or with "yyyy-MM-dd HH:mm:ss" when the pattern is null or empty.
     * For example 0 in UTC with "HH:mm:ss" gives "00:00:00".
     */
    public static String getNowDatetime(long time, String pattern) {
        String p = pattern == null || pattern.isEmpty() ? DEFAULT_PATTERN : pattern;
        return new SimpleDateFormat(p, Locale.getDefault()).format(new Date(time));
    }
}
