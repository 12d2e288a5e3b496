// Stand-in for Huawei Mobile Services' base SDK (not served): ActivityMgr only records the
// application it is initialized with; there are no HMS services to hand activities to.
package com.huawei.hms.support.common;

import android.app.Application;

/** Single instance {@link #INST}; init may be called more than once, the last application wins. */
public enum ActivityMgr {
    INST;

    private Application application;

    public synchronized void init(Application app) {
        if (app != null) {
            application = app;
        }
    }
}
