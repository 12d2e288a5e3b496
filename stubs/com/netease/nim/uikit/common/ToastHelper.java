/*
 * Stand-in for the IM UI kit (not served): shows short and long Toasts, from any thread.
 */
package com.netease.nim.uikit.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * A null context falls back to the kit's application context; with neither, nothing is shown.
 * Calls from other threads are posted to the main thread.
 */
public class ToastHelper {

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int stringId) {
        Context c = pick(context);
        if (c != null) {
            show(c, c.getString(stringId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, int stringId) {
        Context c = pick(context);
        if (c != null) {
            show(c, c.getString(stringId), Toast.LENGTH_LONG);
        }
    }

    private static void show(Context context, String text, int duration) {
        final Context c = pick(context);
        if (c == null || text == null) {
            return;
        }
        Runnable r = () -> Toast.makeText(c.getApplicationContext() != null ? c.getApplicationContext() : c,
                text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static Context pick(Context context) {
        return context != null ? context : NimUIKit.getContext();
    }
}
