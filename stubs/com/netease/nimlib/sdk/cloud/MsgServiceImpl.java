/*
 * Stand-in for the IM cloud SDK (not served): MsgService over the in-memory cloud.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.sdk.msg.model.MsgSearchOption;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SearchOrderEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Every future here is already complete when it is returned, and all reads and writes go to the
 * in-process cloud instead of the NIM servers. The local queries (queryMessageListEx,
 * queryMessageListByUuidBlock, searchMessage, searchAllMessage) read the logged-in account's cloud
 * history, which the real SDK would read from its on-device message database.
 */
final class MsgServiceImpl implements MsgService {

    private static final Comparator<IMMessage> BY_TIME = Comparator.comparingLong(IMMessage::getTime);

    private final Cloud cloud;

    MsgServiceImpl(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        synchronized (cloud) {
            if (!(message instanceof CloudMessage)) {
                return CloudFuture.of(NimCloud.CODE_BAD_REQUEST);
            }
            CloudAccount me = cloud.me();
            if (me == null) {
                message.setStatus(MsgStatusEnum.fail);
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            return CloudFuture.of(cloud.send(me, (CloudMessage) message, true));
        }
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            if (me == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            if (notification == null) {
                return CloudFuture.of(NimCloud.CODE_BAD_REQUEST);
            }
            return CloudFuture.of(cloud.notify(me, notification, true));
        }
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        cloud.setParser(parser);
    }

    @Override
    public InvocationFuture<List<IMMessage>> pullHistoryById(List<MessageKey> keys, boolean persist) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            if (me == null) {
                return CloudFuture.of(NimCloud.CODE_NOT_LOGGED_IN);
            }
            List<IMMessage> found = new ArrayList<>();
            for (MessageKey key : keys == null ? Collections.<MessageKey>emptyList() : keys) {
                CloudMessage copy = key == null ? null : cloud.storedFor(key.getServerId(), me.id);
                if (copy == null) {
                    continue;
                }
                CloudMessage own = me.findByUuid(copy.getUuid());
                if (own != null) {
                    found.add(own);
                } else {
                    if (persist) {
                        me.history.add(copy);
                    }
                    found.add(copy);
                }
            }
            return CloudFuture.ok(found);
        }
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                 int limit, boolean asc) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            List<IMMessage> picked = new ArrayList<>();
            if (me == null || anchor == null) {
                return CloudFuture.ok(picked);
            }
            List<IMMessage> session = session(me, anchor.getSessionType(), anchor.getSessionId());
            long time = anchor.getTime();
            boolean older = direction != QueryDirectionEnum.QUERY_NEW;
            for (int i = 0; i < session.size() && (limit <= 0 || picked.size() < limit); i++) {
                IMMessage message = session.get(older ? session.size() - 1 - i : i);
                boolean side = time == 0 || (older ? message.getTime() < time : message.getTime() > time);
                if (side && !message.getUuid().equals(anchor.getUuid())) {
                    picked.add(message);
                }
            }
            // picked runs away from the anchor: newest first for QUERY_OLD, oldest first for QUERY_NEW.
            if (older == asc) {
                Collections.reverse(picked);
            }
            return CloudFuture.ok(picked);
        }
    }

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            List<IMMessage> found = new ArrayList<>();
            if (me == null || uuids == null) {
                return found;
            }
            Set<String> wanted = new HashSet<>(uuids);
            for (IMMessage message : sorted(me.history)) {
                if (wanted.contains(message.getUuid())) {
                    found.add(message);
                }
            }
            return found;
        }
    }

    @Override
    public InvocationFuture<List<IMMessage>> searchMessage(SessionTypeEnum sessionType, String sessionId,
                                                            MsgSearchOption option) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            return CloudFuture.ok(me == null ? new ArrayList<IMMessage>() : search(session(me, sessionType, sessionId), option));
        }
    }

    @Override
    public InvocationFuture<List<IMMessage>> searchAllMessage(MsgSearchOption option) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            return CloudFuture.ok(me == null ? new ArrayList<IMMessage>() : search(sorted(me.history), option));
        }
    }

    @Override
    public void deleteChattingHistory(IMMessage message) {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            if (me != null && message != null) {
                me.history.remove(me.findByUuid(message.getUuid()));
            }
        }
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        synchronized (cloud) {
            CloudAccount me = cloud.me();
            List<RecentContact> contacts = new ArrayList<>();
            if (me != null) {
                contacts.addAll(me.recents.values());
                contacts.sort(Comparator.comparingLong(RecentContact::getTime).reversed());
            }
            return CloudFuture.ok(contacts);
        }
    }

    @Override
    public RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType) {
        synchronized (cloud) {
            return mine(contactId, sessionType);
        }
    }

    @Override
    public void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
        synchronized (cloud) {
            CloudRecentContact contact = mine(contactId, sessionType);
            if (contact != null) {
                contact.clearUnread();
                cloud.recentContacts.fire(Cloud.<RecentContact>one(contact));
            }
        }
    }

    @Override
    public void updateRecentAndNotify(RecentContact contact) {
        synchronized (cloud) {
            CloudRecentContact mine = contact == null ? null : mine(contact.getContactId(), contact.getSessionType());
            if (mine != null) {
                cloud.recentContacts.fire(Cloud.<RecentContact>one(mine));
            }
        }
    }

    private CloudRecentContact mine(String contactId, SessionTypeEnum sessionType) {
        CloudAccount me = cloud.me();
        if (me == null || contactId == null) {
            return null;
        }
        return me.recent(sessionType == SessionTypeEnum.P2P ? Cloud.key(contactId) : contactId, sessionType);
    }

    /** The account's messages of one session, oldest first. */
    private static List<IMMessage> session(CloudAccount account, SessionTypeEnum sessionType, String sessionId) {
        String id = sessionType == SessionTypeEnum.P2P ? Cloud.key(sessionId) : sessionId;
        List<IMMessage> messages = new ArrayList<>();
        for (IMMessage message : sorted(account.history)) {
            if (message.getSessionType() == sessionType && message.getSessionId().equals(id)) {
                messages.add(message);
            }
        }
        return messages;
    }

    private static List<IMMessage> sorted(List<CloudMessage> history) {
        List<IMMessage> messages = new ArrayList<IMMessage>(history);
        messages.sort(BY_TIME);
        return messages;
    }

    /** Applies the option to messages given oldest first; see MsgSearchOption. */
    private static List<IMMessage> search(List<IMMessage> pool, MsgSearchOption option) {
        String keyword = option == null || option.getSearchContent() == null
                ? "" : option.getSearchContent().toLowerCase(Locale.ROOT);
        List<MsgTypeEnum> types = option == null ? null : option.getMessageTypes();
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : pool) {
            boolean typeMatches = types == null || types.isEmpty() || types.contains(message.getMsgType());
            boolean textMatches = keyword.isEmpty()
                    || (message.getContent() != null && message.getContent().toLowerCase(Locale.ROOT).contains(keyword));
            if (typeMatches && textMatches) {
                found.add(message);
            }
        }
        if (option == null || option.getOrder() != SearchOrderEnum.ASC) {
            Collections.reverse(found);
        }
        if (option != null && option.getLimit() > 0 && found.size() > option.getLimit()) {
            return new ArrayList<>(found.subList(0, option.getLimit()));
        }
        return found;
    }
}
