/*
 * Stand-in for the IM UI kit (not served): builds one "merged forward" message out of several messages.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiRetweetMsgCreatorFactory {

    private static final int CODE_BAD_REQUEST = 414;

    public interface CreateMessageCallback {

        /** The merged message, built for the session of the first message and not yet sent. */
        void onFinished(IMMessage message);

        void onFailed(int code);

        void onException(Throwable exception);
    }

    /**
     * Sorts the messages oldest first and asks the app bridge for the merged attachment
     * (NimUIKitBridge.getMergeMsgAttachment) of their session; the result is a custom message of
     * that session. No messages, no bridge or no attachment fail with 414 (bad request).
     *
     * @param shouldEncrypt unused: the in-memory IM SDK uploads nothing
     */
    public static void createMsg(List<IMMessage> msgs, boolean shouldEncrypt, CreateMessageCallback callback) {
        if (callback == null) {
            return;
        }
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        if (msgs == null || msgs.isEmpty() || bridge == null) {
            callback.onFailed(CODE_BAD_REQUEST);
            return;
        }
        List<IMMessage> sorted = new ArrayList<>(msgs);
        Collections.sort(sorted, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        IMMessage first = sorted.get(0);
        IMMessage merged;
        try {
            MsgAttachment attachment = bridge.getMergeMsgAttachment(sorted, first.getSessionId(), first.getSessionType());
            if (attachment == null) {
                callback.onFailed(CODE_BAD_REQUEST);
                return;
            }
            merged = MessageBuilder.createCustomMessage(first.getSessionId(), first.getSessionType(), attachment);
        } catch (RuntimeException e) {
            callback.onException(e);
            return;
        }
        callback.onFinished(merged);
    }
}
