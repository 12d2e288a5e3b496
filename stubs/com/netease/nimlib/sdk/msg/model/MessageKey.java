/*
 * Stand-in for the IM cloud SDK (not served): names one stored message for MsgService.pullHistoryById.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public class MessageKey implements Serializable {

    private final SessionTypeEnum sessionType;
    private final String fromAccount;
    private final String toAccount;
    private final long time;
    private final long serverId;
    private final String uuid;

    /**
     * @param toAccount the receiving account for P2P, the team id for Team
     */
    public MessageKey(SessionTypeEnum sessionType, String fromAccount, String toAccount, long time,
                      long serverId, String uuid) {
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.time = time;
        this.serverId = serverId;
        this.uuid = uuid;
    }

    public long getServerId() {
        return serverId;
    }
}
