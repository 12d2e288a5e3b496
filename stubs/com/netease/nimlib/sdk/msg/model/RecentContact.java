/*
 * Stand-in for the IM cloud SDK (not served): one conversation in the logged-in account's recent list.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Tracks the conversation's last message and how many received messages are unread.
 */
public interface RecentContact {

    /** The other account for P2P, the team id for Team. */
    String getContactId();

    SessionTypeEnum getSessionType();

    /** Sender of the last message. */
    String getFromAccount();

    /** Content of the last message (null for kinds without text). */
    String getContent();

    MsgTypeEnum getMsgType();

    /** Uuid of the last message. */
    String getRecentMessageId();

    long getTime();

    int getUnreadCount();
}
