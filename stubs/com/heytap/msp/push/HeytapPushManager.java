// Stand-in for the Heytap (OPPO) push SDK (not served): init only records that it was called, and
// the device is treated as one without Heytap push services.
package com.heytap.msp.push;

import android.content.Context;

public final class HeytapPushManager {
    private static Context sContext;
    private static boolean sDebug;

    private HeytapPushManager() {
    }

    /** Records the application context and the debug-log flag; registers nothing. */
    public static synchronized void init(Context context, boolean needLog) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        sDebug = needLog;
    }
}
