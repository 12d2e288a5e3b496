/*
 * Stand-in for the IM cloud SDK (not served): per-contact message notification switches, kept in the in-memory cloud.
 */
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

public interface FriendService {

    /**
     * Whether the logged-in account wants notifications for P2P messages from this account
     * (true until set otherwise).
     */
    boolean isNeedMessageNotify(String account);

    InvocationFuture<Void> setMessageNotify(String account, boolean notify);
}
