/*
 * Stand-in for the IM cloud SDK (not served): a message of the in-memory cloud (one account's copy).
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Built through MessageBuilder; the cloud fills the sender, server id and time when it stores the
 * message, and makes one copy per receiver.
 */
public final class CloudMessage implements IMMessage {

    private static final long serialVersionUID = 1L;

    private final String uuid;
    private final MsgTypeEnum msgType;
    private long serverId;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private String fromNick;
    private long time;
    private String content;
    private MsgAttachment attachment;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private CustomMessageConfig config;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private boolean msgAck;
    private String env;

    private CloudMessage(String uuid, MsgTypeEnum msgType) {
        this.uuid = uuid;
        this.msgType = msgType;
    }

    /**
     * A new outgoing message from the logged-in account (null when none), with status sending.
     */
    public static IMMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, long time) {
        CloudMessage message = new CloudMessage(UUID.randomUUID().toString().replace("-", ""), msgType);
        message.sessionType = sessionType;
        message.sessionId = sessionType == SessionTypeEnum.P2P ? Cloud.key(sessionId) : sessionId;
        message.fromAccount = Cloud.get().currentAccount();
        message.time = time;
        return message;
    }

    /**
     * A copy as it travels: same ids and fields, no local extension, status success, and the given
     * attachment (already decoded for the receiving side).
     */
    CloudMessage transported(MsgAttachment decoded) {
        CloudMessage copy = new CloudMessage(uuid, msgType);
        copy.serverId = serverId;
        copy.sessionId = sessionId;
        copy.sessionType = sessionType;
        copy.fromAccount = fromAccount;
        copy.fromNick = fromNick;
        copy.time = time;
        copy.content = content;
        copy.attachment = decoded;
        copy.direct = direct;
        copy.status = MsgStatusEnum.success;
        copy.config = config;
        copy.remoteExtension = remoteExtension == null ? null : new HashMap<>(remoteExtension);
        copy.msgAck = msgAck;
        copy.env = env;
        return copy;
    }

    /** Fills what the cloud decides when it takes the message in, accepted or not. */
    void stamp(String sessionId, String fromAccount, String fromNick, long time) {
        this.sessionId = sessionId;
        this.fromAccount = fromAccount;
        this.fromNick = fromNick;
        this.time = time;
        this.direct = MsgDirectionEnum.Out;
    }

    void accepted(long serverId) {
        this.serverId = serverId;
        this.status = MsgStatusEnum.success;
    }

    /** Turns the copy toward its viewer: its direction and, for P2P, the other account. */
    void viewAs(MsgDirectionEnum direct, String sessionId) {
        this.direct = direct;
        this.sessionId = sessionId;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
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
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> extension) {
        this.remoteExtension = extension;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> extension) {
        this.localExtension = extension;
    }

    @Override
    public void setMsgAck() {
        this.msgAck = true;
    }

    @Override
    public boolean needMsgAck() {
        return msgAck;
    }

    @Override
    public void setEnv(String env) {
        this.env = env;
    }

    @Override
    public String getEnv() {
        return env;
    }

    @Override
    public String toString() {
        return "IMMessage{" + msgType + " " + direct + " from " + fromAccount + " in " + sessionType + " " + sessionId
                + ", server id " + serverId + ", " + status + (content == null ? "" : ", \"" + content + "\"") + "}";
    }
}
