/*
 * Stand-in for the IM cloud SDK (not served): one message as the logged-in account sees it.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * Built by MessageBuilder. The sender's and each receiver's copy share the uuid and, once sent,
 * the server id. For a P2P message the session id is the other account: the receiver's copy names
 * the sender.
 */
public interface IMMessage extends Serializable {

    /** Client-side id, set when the message is built. */
    String getUuid();

    /** Cloud-side id, 0 until the cloud has stored the message. */
    long getServerId();

    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    /** The sender's name at sending time, null before sending. */
    String getFromNick();

    /** Milliseconds since the epoch; set by the cloud when it stores the message. */
    long getTime();

    MsgTypeEnum getMsgType();

    /** The text of a text message; any text for other kinds (null unless set). */
    String getContent();

    void setContent(String content);

    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    MsgDirectionEnum getDirect();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    CustomMessageConfig getConfig();

    void setConfig(CustomMessageConfig config);

    /** Sent along with the message. */
    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> extension);

    /** Kept on this copy only, never sent. */
    Map<String, Object> getLocalExtension();

    void setLocalExtension(Map<String, Object> extension);

    /** Asks receivers for read receipts. */
    void setMsgAck();

    boolean needMsgAck();

    /** A free label of the sending environment, sent along with the message. */
    void setEnv(String env);

    String getEnv();
}
