package com.calrelor.im.droid.presentation.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Number badge on the app's launcher icon. The count is kept in preferences and announced with
 * the badge broadcast that launchers supporting it (Samsung, LG, Sony, HTC and others) listen to;
 * other launchers ignore it.
 */
public class BadgerManger {

    private static final String PREFERENCES_NAME = "badger";
    private static final String KEY_COUNT = "badge_count";

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String EXTRA_BADGE_COUNT = "badge_count";
    private static final String EXTRA_PACKAGE_NAME = "badge_count_package_name";
    private static final String EXTRA_CLASS_NAME = "badge_count_class_name";

    private BadgerManger() {
    }

    /**
     * Sets the badge to num (the total unread count, not an increment); 0 or less clears it.
     */
    public static void addBadgerNum(Context context, int num) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int count = Math.max(0, num);

        SharedPreferences preferences = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_COUNT, count).apply();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName launcher = launch != null ? launch.getComponent() : null;
        if (launcher == null) {
            return;
        }
        Intent badge = new Intent(ACTION_BADGE_COUNT_UPDATE);
        badge.putExtra(EXTRA_BADGE_COUNT, count);
        badge.putExtra(EXTRA_PACKAGE_NAME, launcher.getPackageName());
        badge.putExtra(EXTRA_CLASS_NAME, launcher.getClassName());
        try {
            app.sendBroadcast(badge);
        } catch (RuntimeException e) {
            // Some ROMs restrict implicit broadcasts; the count stays recorded.
        }
    }
}
