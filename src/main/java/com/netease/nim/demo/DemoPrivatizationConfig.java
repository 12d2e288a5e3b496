package com.netease.nim.demo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server addresses of a private deployment, kept in SharedPreferences. Unset values are null,
 * which keeps the public servers.
 */
public class DemoPrivatizationConfig {

    private static final String PREFERENCES_NAME = "nim_demo_private_config";

    /**
     * Address of the customer-service (Qiyu) data-analytics server.
     */
    private static final String KEY_YSF_DA_URL = "ysf_da_url";

    /**
     * Address of the customer-service (Qiyu) main server.
     */
    private static final String KEY_YSF_DEFAULT_URL = "ysf_default_url";

    /**
     * The private customer-service data-analytics address, or null.
     */
    public static String getYsfDaUrlLabel(Context context) {
        return getSharedPreferences(context).getString(KEY_YSF_DA_URL, null);
    }

    /**
     * The private customer-service main address, or null.
     */
    public static String getYsfDefalutUrlLabel(Context context) {
        return getSharedPreferences(context).getString(KEY_YSF_DEFAULT_URL, null);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
