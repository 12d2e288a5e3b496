package com.netease.nim.demo.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * Starts the app's log: each process's log opens with the app version and the device, so the
 * lines that follow can be read in context.
 */
public class LogHelper {

    private static final String TAG = "LogHelper";

    private static boolean initialized;

    /**
     * Writes the header once per process; later calls do nothing. Needs DemoCache.setContext to
     * have run.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        LogUtil.i(TAG, "app " + appVersion(DemoCache.getContext()) + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), " + Build.MANUFACTURER + " " + Build.MODEL);
    }

    private static String appVersion(Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getPackageName() + " " + info.versionName + " (" + PackageInfoCompat.getLongVersionCode(info) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageName();
        }
    }
}
