package com.netease.nim.demo.common.util.crash;

import android.content.Context;

import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * Catches uncaught exceptions: logs each one, then hands it to the handler that was installed
 * before, which ends the process as usual.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AppCrashHandler";

    private static AppCrashHandler instance;

    private final Context context;

    private final Thread.UncaughtExceptionHandler previousHandler;

    private AppCrashHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The one handler of the process; the first call installs it as the default handler.
     */
    public static synchronized AppCrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AppCrashHandler(context);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            LogUtil.e(TAG, "uncaught exception in thread " + thread.getName() + " of "
                    + context.getPackageName(), ex);
        } catch (Throwable ignored) {
            // logging must not stop the exception from reaching the previous handler
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
