/*
 * Stand-in for the IM cloud SDK (not served): message events of the logged-in account in the in-memory cloud.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Register with register = true and unregister the same observer instance with false. Events are
 * delivered on the thread that caused them.
 */
public interface MsgServiceObserve {

    /** Messages received by the logged-in account. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** The logged-in account's own messages after the cloud accepted or refused them. */
    void observeMsgStatus(Observer<IMMessage> observer, boolean register);

    /** Conversations of the logged-in account that changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    /** Custom notifications received by the logged-in account. */
    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
