/*
 * Stand-in for the IM cloud SDK (not served): how incoming-message notifications ring and vibrate.
 */
package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Plain values; NIMClient.updateStatusBarNotificationConfig keeps the one in force
 * (NimCloud.statusBarNotificationConfig reads it back).
 */
public class StatusBarNotificationConfig implements Serializable {

    public boolean ring = true;

    public boolean vibrate = true;
}
