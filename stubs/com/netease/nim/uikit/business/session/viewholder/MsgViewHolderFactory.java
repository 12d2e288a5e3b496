/*
 * Stand-in for the IM UI kit (not served): chooses the view holder class of a message (registered custom ones first, then the built-in ones).
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public class MsgViewHolderFactory {

    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders =
            new LinkedHashMap<>();

    /** Messages whose attachment is of this class (or a subclass of it) use this holder. */
    public static synchronized void register(Class<? extends MsgAttachment> attach,
                                             Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    /**
     * The holder registered for the attachment's class or nearest superclass; else the built-in
     * holder of the message type (text, tip/notification, image, video, audio, file); else the
     * "unsupported message" holder.
     */
    public static synchronized Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        if (attachment != null) {
            Class<?> type = attachment.getClass();
            while (type != null && type != Object.class) {
                Class<? extends MsgViewHolderBase> holder = viewHolders.get(type);
                if (holder != null) {
                    return holder;
                }
                type = type.getSuperclass();
            }
        }
        if (message.getMsgType() == null) {
            return MsgViewHolderUnknown.class;
        }
        switch (message.getMsgType()) {
            case text:
                return MsgViewHolderText.class;
            case tip:
            case notification:
                return MsgViewHolderTip.class;
            case image:
                return MsgViewHolderPicture.class;
            case video:
                return MsgViewHolderVideo.class;
            case audio:
                return MsgViewHolderAudio.class;
            case file:
                return MsgViewHolderFile.class;
            default:
                return MsgViewHolderUnknown.class;
        }
    }
}
