/*
 * Stand-in for the whiteboard kit (needs devices and a media server): the options the app hands to
 * RTSKit.init.
 */
package com.netease.nim.rtskit.api.config;

import android.content.Context;

/**
 * The app subclasses this to log out; the kit keeps the options for the life of the process.
 */
public class RTSOptions {

    /** Called by the kit when the account has to be logged out. Does nothing unless overridden. */
    public void logout(Context context) {
    }
}
