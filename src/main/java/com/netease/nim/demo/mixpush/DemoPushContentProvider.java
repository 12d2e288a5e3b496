package com.netease.nim.demo.mixpush;

import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Push text and payload of outgoing messages. The payload names the conversation, so tapping the
 * push opens it (WelcomeActivity reads "sessionID" and "sessionType").
 */
public class DemoPushContentProvider implements CustomPushContentProvider {

    /**
     * Null: the SDK's default push text is used.
     */
    @Override
    public String getPushContent(IMMessage message) {
        return null;
    }

    /**
     * The session as the receiver sees it: the sender's account for a P2P message, the team id for
     * a team message; sessionType is SessionTypeEnum's value as a string, as WelcomeActivity reads
     * it. Null for a message of another session type.
     */
    @Override
    public Map<String, Object> getPushPayload(IMMessage message) {
        if (message == null || message.getSessionType() == null) {
            return null;
        }
        SessionTypeEnum sessionType = message.getSessionType();
        String sessionId;
        if (sessionType == SessionTypeEnum.P2P) {
            // the sender is this client, so its own account when the message does not name it yet
            sessionId = message.getFromAccount() != null ? message.getFromAccount() : DemoCache.getAccount();
        } else if (sessionType == SessionTypeEnum.Team) {
            sessionId = message.getSessionId();
        } else {
            return null;
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("sessionID", sessionId);
        payload.put("sessionType", String.valueOf(sessionType.getValue()));
        return payload;
    }
}
