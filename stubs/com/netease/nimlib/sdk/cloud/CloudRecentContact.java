/*
 * Stand-in for the IM cloud SDK (not served): one conversation of an account, updated by each message in it.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

final class CloudRecentContact implements RecentContact {

    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String fromAccount;
    private String content;
    private MsgTypeEnum msgType;
    private String recentMessageId;
    private long time;
    private int unreadCount;

    CloudRecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** Makes the message the conversation's last one, counting it unread when asked. */
    void update(IMMessage last, boolean unread) {
        fromAccount = last.getFromAccount();
        content = last.getContent();
        msgType = last.getMsgType();
        recentMessageId = last.getUuid();
        time = last.getTime();
        if (unread) {
            unreadCount++;
        }
    }

    void clearUnread() {
        unreadCount = 0;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getRecentMessageId() {
        return recentMessageId;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String toString() {
        return "RecentContact{" + sessionType + " " + contactId + ", unread " + unreadCount + ", " + content + "}";
    }
}
