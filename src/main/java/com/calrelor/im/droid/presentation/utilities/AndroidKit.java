package com.calrelor.im.droid.presentation.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.calrelor.im.BuildConfig;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;

/**
 * Static access to the application context: strings, colours, toasts, app-wide preferences and
 * package info. The application calls {@link #init(Context)} from onCreate before anything else
 * here is used.
 */
public class AndroidKit {

    private static final String TAG = "AndroidKit";

    /**
     * Name of the single app-wide SharedPreferences file.
     */
    private static final String PREFERENCES_NAME = "app_preferences";

    private static Context context;
    private static ReactApplicationContext reactApplicationContext;
    private static Handler mainHandler;

    private AndroidKit() {
    }

    /**
     * Keeps the application context of the given context (or the context itself when it has
     * none).
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        AndroidKit.context = appContext != null ? appContext : context;
    }

    /**
     * The application context set by init, or null before init.
     */
    public static Context getContext() {
        return context;
    }

    public static void setReactApplicationContext(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    /**
     * The React context last set by IMDReactBridgeModule, or null if none was created yet.
     */
    public static ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }


    public static String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Formats the string resource with the given arguments, like Context.getString.
     */
    public static String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    /**
     * A colour resource as an ARGB int.
     */
    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Wraps text in a font tag of the given colour ("#RRGGBB"), and in a b tag when bold is true,
     * for Html.fromHtml. The text is HTML-escaped, so it shows literally; null counts as "".
     * Example: toColorHtml("Tom", "#5258DD", false) gives {@code <font color="#5258DD">Tom</font>}.
     */
    public static String toColorHtml(String text, String color, boolean bold) {
        String body = text == null ? "" : TextUtils.htmlEncode(text);
        if (bold) {
            body = "<b>" + body + "</b>";
        }
        return "<font color=\"" + color + "\">" + body + "</font>";
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    public static ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    public static File getCacheDir() {
        return context.getCacheDir();
    }


    /**
     * Shows a short toast. Safe from any thread: off the main thread it is posted to the main
     * looper.
     */
    public static void toast(final String message) {
        final Context ctx = context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A toast in debug builds; in release builds the message is only logged.
     */
    public static void debugToast(String message) {
        if (BuildConfig.DEBUG) {
            toast(message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }


    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a string; a null value removes the key.
     */
    public static void setPreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void setPreference(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void setPreference(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void setPreference(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void setPreference(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    public static String getStringPreference(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static int getIntPreference(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLongPreference(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }


    private static PackageInfo getPackageInfo() {
        Context ctx = context;
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package info not found for " + ctx.getPackageName(), e);
            return null;
        }
    }

    /**
     * The installed version name, or "" when it is not set (it is sent as an HTTP header).
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The installed version code, or 0 when package info is unavailable.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : (int) PackageInfoCompat.getLongVersionCode(info);
    }

    /**
     * The application label of the given context's app.
     */
    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
