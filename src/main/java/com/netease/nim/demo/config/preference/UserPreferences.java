package com.netease.nim.demo.config.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.netease.nim.demo.DemoCache;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's notification settings, kept in SharedPreferences: the notification switch, the ring
 * and vibrate toggles, and the status bar notification config saved as JSON.
 */
public class UserPreferences {

    private static final String PREFERENCES_NAME = "UserPreferences";

    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";

    private static final String KEY_RING_TOGGLE = "ring_toggle";

    private static final String KEY_VIBRATE_TOGGLE = "vibrate_toggle";

    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    /**
     * Whether status bar notifications for incoming messages are on; on until turned off.
     */
    public static boolean getNotificationToggle() {
        return getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static void setRingToggle(boolean on) {
        saveBoolean(KEY_RING_TOGGLE, on);
    }

    public static void setVibrateToggle(boolean on) {
        saveBoolean(KEY_VIBRATE_TOGGLE, on);
    }

    /**
     * The saved config, never null. Without a saved (or with an unreadable) one, a new config
     * takes ring and vibrate from their toggles, both on by default.
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                StatusBarNotificationConfig config = JSON.parseObject(json, StatusBarNotificationConfig.class);
                if (config != null) {
                    return config;
                }
            } catch (JSONException e) {
                // falls back to the toggles below
            }
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.ring = getBoolean(KEY_RING_TOGGLE, true);
        config.vibrate = getBoolean(KEY_VIBRATE_TOGGLE, true);
        return config;
    }

    /**
     * Saves the config as JSON; null removes the saved one.
     */
    public static void setStatusConfig(StatusBarNotificationConfig config) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (config == null) {
            editor.remove(KEY_STATUS_BAR_NOTIFICATION_CONFIG);
        } else {
            editor.putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, JSON.toJSONString(config));
        }
        editor.apply();
    }

    private static boolean getBoolean(String key, boolean value) {
        return getSharedPreferences().getBoolean(key, value);
    }

    private static void saveBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Needs DemoCache.setContext to have run.
     */
    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
