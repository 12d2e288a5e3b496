/*
 * Stand-in for the IM cloud SDK (not served): per-message delivery switches.
 */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Plain values, all on by default.
 */
public class CustomMessageConfig implements Serializable {

    /** Whether the cloud keeps the message in the receivers' history. */
    public boolean enableHistory = true;

    /** Whether the message raises the receivers' unread count. */
    public boolean enableUnreadCount = true;

    /** Whether offline receivers get a push for it. */
    public boolean enablePush = true;
}
