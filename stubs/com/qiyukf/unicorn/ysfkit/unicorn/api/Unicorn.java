// Stand-in for the customer-service SDK (not served): init only records the
// app key, options and image loader; there is no server and no network.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.content.Context;

/** Entry point of the customer-service SDK. */
public final class Unicorn {
    private static Context sContext;
    private static String sAppKey;
    private static YSFOptions sOptions;
    private static UnicornImageLoader sImageLoader;

    private Unicorn() {
    }

    /**
     * Records the configuration. Returns false, keeping nothing, when the context or the app key is
     * missing; true otherwise.
     */
    public static synchronized boolean init(Context context, String appKey, YSFOptions options,
                                            UnicornImageLoader imageLoader) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            return false;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppKey = appKey;
        sOptions = options != null ? options : new YSFOptions();
        sImageLoader = imageLoader;
        return true;
    }
}
