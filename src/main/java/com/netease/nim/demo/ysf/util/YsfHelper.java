package com.netease.nim.demo.ysf.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings of the customer-service (Qiyu) SDK.
 */
public class YsfHelper {

    /**
     * Manifest meta-data that holds the customer-service app key.
     */
    private static final String META_DATA_APP_KEY = "com.qiyukf.unicorn.appKey";

    /**
     * The customer-service app key from the manifest's meta-data; null when it is not there, and
     * Unicorn.init then starts nothing.
     */
    public static String readAppKey(Context context) {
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
