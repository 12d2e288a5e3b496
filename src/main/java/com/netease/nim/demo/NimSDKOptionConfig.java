package com.netease.nim.demo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nimlib.sdk.SDKOptions;

import java.io.File;

/**
 * Builds the options NIMClient.init is given.
 */
public class NimSDKOptionConfig {

    /**
     * Manifest meta-data that holds the IM app key; without it the SDK's own default applies.
     */
    private static final String META_DATA_APP_KEY = "com.netease.nim.appKey";

    /**
     * Options with the app key from the manifest, the SDK storage folder under the app cache
     * directory, and the status bar notification config the user saved. Needs DemoCache.setContext
     * to have run, for the saved config.
     */
    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();
        options.appKey = readAppKey(context);
        options.sdkStorageRootPath = getAppCacheDir(context) + "/nim";
        options.statusBarNotificationConfig = UserPreferences.getStatusConfig();
        return options;
    }

    /**
     * The app's cache directory: the external one when there is one, else the internal one.
     */
    public static String getAppCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    private static String readAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(META_DATA_APP_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
