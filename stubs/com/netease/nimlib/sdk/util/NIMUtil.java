/*
 * Stand-in for the IM cloud SDK (not served): process helpers; the app runs in one process here.
 */
package com.netease.nimlib.sdk.util;

import android.content.Context;

public final class NIMUtil {

    private NIMUtil() {
    }

    /**
     * Always true: there is no separate push process.
     */
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
