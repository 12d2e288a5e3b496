/*
 * Stand-in for React Native (cannot run on the JVM here): the view a page is shown in. With no JS
 * bundle to run, the page is a TextView whose text is the module name.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    /** Creates the manager's context if needed, then shows the page named moduleName. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            Bundle initialProperties) {
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
        if (reactInstanceManager.getCurrentReactContext() == null) {
            reactInstanceManager.createReactContextInBackground();
        }
        removeAllViews();
        TextView page = new TextView(getContext());
        page.setText(moduleName);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The module name last started, or null when none is shown. */
    public String getJSModuleName() {
        return jsModuleName;
    }

    /** The initial properties last started with, or null. */
    public Bundle getAppProperties() {
        return appProperties;
    }

    /** Removes the page; the manager and its context stay as they are. */
    public void unmountReactApplication() {
        removeAllViews();
        jsModuleName = null;
        appProperties = null;
    }
}
