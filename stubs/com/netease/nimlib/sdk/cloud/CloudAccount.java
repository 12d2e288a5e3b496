/*
 * Stand-in for the IM cloud SDK (not served): everything the in-memory cloud keeps for one account.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CloudAccount {

    final String id;
    String token;
    final CloudUser user;
    /** The account's own copies of its messages, oldest first. */
    final List<CloudMessage> history = new ArrayList<>();
    final Map<String, CloudRecentContact> recents = new LinkedHashMap<>();
    /** P2P notify switches by other account; absent means notify. */
    final Map<String, Boolean> notifyFrom = new HashMap<>();
    boolean multiportPushOpen;
    boolean pushEnabled = true;
    /** Custom notifications delivered to the account (to any of its devices). */
    final List<CustomNotification> inbox = new ArrayList<>();
    /** Custom notifications waiting for the account's next login here. */
    final List<CustomNotification> pending = new ArrayList<>();
    final List<CloudOnlineClient> otherClients = new ArrayList<>();

    CloudAccount(String id, String token, String name) {
        this.id = id;
        this.token = token;
        this.user = new CloudUser(id, name);
    }

    CloudRecentContact recent(String contactId, SessionTypeEnum type) {
        return recents.get(type + "/" + contactId);
    }

    /** Makes the message the conversation's last one, creating the conversation if needed. */
    CloudRecentContact touchRecent(String contactId, SessionTypeEnum type, IMMessage last, boolean unread) {
        CloudRecentContact contact = recent(contactId, type);
        if (contact == null) {
            contact = new CloudRecentContact(contactId, type);
            recents.put(type + "/" + contactId, contact);
        }
        contact.update(last, unread);
        return contact;
    }

    CloudMessage findByUuid(String uuid) {
        for (CloudMessage message : history) {
            if (message.getUuid().equals(uuid)) {
                return message;
            }
        }
        return null;
    }
}
