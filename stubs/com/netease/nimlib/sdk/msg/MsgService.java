/*
 * Stand-in for the IM cloud SDK (not served): sends messages through the in-memory cloud and reads the logged-in account's history.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.sdk.msg.model.MsgSearchOption;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Requests need a logged-in account and otherwise fail with NimCloud.CODE_NOT_LOGGED_IN; the
 * queries then give empty results.
 */
public interface MsgService {

    /**
     * Stores the message in the cloud (setting server id, time, sender and status success), adds
     * it to the sender's history and delivers a copy to the other account (P2P) or to every other
     * team member (Team). Receivers logged in here are told through observeReceiveMessage.
     * Fails with NimCloud.CODE_NOT_FOUND for an unknown account or team and
     * NimCloud.CODE_FORBIDDEN for a team the sender is not in; the message is then marked fail.
     * Resending a message the cloud already has succeeds without sending it twice.
     */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /**
     * Delivers the notification to the target account or team members (not the sender). See
     * CustomNotification.setSendToOnlineUserOnly for offline targets.
     */
    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);

    /** Decodes the JSON of custom attachments in every message this process receives. */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /**
     * The stored messages with these server ids, in the order of the keys (unknown ids are
     * skipped), as the logged-in account sees them. With persist, those missing from the account's
     * history are added to it.
     */
    InvocationFuture<List<IMMessage>> pullHistoryById(List<MessageKey> keys, boolean persist);

    /**
     * Up to limit (all when 0 or less) messages of the anchor's session before (QUERY_OLD) or
     * after (QUERY_NEW) the anchor, the anchor itself excluded. An anchor with time 0 stands for
     * the newest end (QUERY_OLD) or the oldest end (QUERY_NEW), as from
     * MessageBuilder.createEmptyMessage(id, type, 0). The result is oldest first when asc.
     */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                          int limit, boolean asc);

    /** The messages of the logged-in account's history with these uuids, oldest first. */
    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    /** Searches one session of the logged-in account's history; see MsgSearchOption. */
    InvocationFuture<List<IMMessage>> searchMessage(SessionTypeEnum sessionType, String sessionId,
                                                     MsgSearchOption option);

    /** Searches the logged-in account's whole history; see MsgSearchOption. */
    InvocationFuture<List<IMMessage>> searchAllMessage(MsgSearchOption option);

    /** Removes the message from the logged-in account's history only. */
    void deleteChattingHistory(IMMessage message);

    /** The logged-in account's conversations, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** One conversation of the logged-in account, or null. */
    RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType);

    /** Sets the conversation's unread count to 0 and tells observeRecentContact. */
    void clearUnreadCount(String contactId, SessionTypeEnum sessionType);

    /**
     * Tells observeRecentContact about this conversation again (for instance after its mute
     * setting changed). Null is ignored.
     */
    void updateRecentAndNotify(RecentContact contact);
}
