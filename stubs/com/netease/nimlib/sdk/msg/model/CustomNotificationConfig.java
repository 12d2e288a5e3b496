/*
 * Stand-in for the IM cloud SDK (not served): delivery switches of a custom notification.
 */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Plain values, all on by default; the cloud keeps them with the delivered notification.
 */
public class CustomNotificationConfig implements Serializable {

    public boolean enablePush = true;

    public boolean enablePushNick = true;

    public boolean enableUnreadCount = true;
}
