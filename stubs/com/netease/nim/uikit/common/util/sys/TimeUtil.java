/*
 * Stand-in for the IM UI kit (not served): clock and time-label formatting for messages and notices.
 */
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Whole seconds, rounded half up: 1499 ms gives 1, 1500 ms gives 2. Negative input gives 0.
     */
    public static long getSecondsByMilliseconds(long milliseconds) {
        if (milliseconds <= 0) {
            return 0;
        }
        return (milliseconds + 500) / 1000;
    }

    /**
     * A label for a moment as seen now: "HH:mm" today, "Yesterday HH:mm", "MM-dd HH:mm" in the
     * current year and "yyyy-MM-dd HH:mm" before. With abbreviate the clock time is left out for
     * any day other than today ("Yesterday", "MM-dd", "yyyy-MM-dd").
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        return getTimeShowString(System.currentTimeMillis(), milliseconds, abbreviate);
    }

    /**
     * A label for the moment {@code time} as seen from the moment {@code reference} (for example a
     * deadline as seen from the time a task started): "HH:mm" on the same day, "Yesterday HH:mm"
     * or "Tomorrow HH:mm" one day apart, "MM-dd HH:mm" in the same year and "yyyy-MM-dd HH:mm"
     * otherwise. With abbreviate the clock time is kept only on the same day.
     */
    public static String getTimeShowString(long reference, long time, boolean abbreviate) {
        Calendar ref = Calendar.getInstance();
        ref.setTimeInMillis(reference);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);

        String clock = format(time, "HH:mm");
        int dayDiff = dayIndex(at) - dayIndex(ref);
        boolean sameYear = ref.get(Calendar.YEAR) == at.get(Calendar.YEAR);
        if (sameYear && dayDiff == 0) {
            return clock;
        }
        String day;
        if (dayDiff == -1) {
            day = "Yesterday";
        } else if (dayDiff == 1) {
            day = "Tomorrow";
        } else if (sameYear) {
            day = format(time, "MM-dd");
        } else {
            day = format(time, "yyyy-MM-dd");
        }
        return abbreviate ? day : day + " " + clock;
    }

    /** Days since the epoch in the calendar's own time zone. */
    private static int dayIndex(Calendar c) {
        long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return (int) Math.floor(local / 86400000.0);
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
