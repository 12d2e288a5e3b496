/*
 * Stand-in for React Native (cannot run on the JVM here): the ReactContext given to native
 * modules, wrapping the application context.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
