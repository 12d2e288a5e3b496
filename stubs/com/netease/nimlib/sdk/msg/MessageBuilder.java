/*
 * Stand-in for the IM cloud SDK (not served): builds messages of each kind, ready for MsgService.sendMessage.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.cloud.Cloud;
import com.netease.nimlib.sdk.cloud.CloudMessage;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;

/**
 * Messages are built from the logged-in account with status sending. File messages read the file
 * now: size, md5, extension and (for images) width and height.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage message = CloudMessage.create(sessionId, sessionType, MsgTypeEnum.text, 0L);
        message.setContent(text);
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType,
                                                MsgAttachment attachment) {
        IMMessage message = CloudMessage.create(sessionId, sessionType, MsgTypeEnum.custom, 0L);
        message.setAttachment(attachment);
        return message;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        ImageAttachment attachment = new ImageAttachment();
        Cloud.describeFile(attachment, file, null);
        int[] size = Cloud.imageSize(file);
        attachment.setWidth(size[0]);
        attachment.setHeight(size[1]);
        return withAttachment(sessionId, sessionType, MsgTypeEnum.image, attachment);
    }

    /**
     * @param duration in milliseconds
     */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               long duration) {
        AudioAttachment attachment = new AudioAttachment();
        Cloud.describeFile(attachment, file, null);
        attachment.setDuration(duration);
        return withAttachment(sessionId, sessionType, MsgTypeEnum.audio, attachment);
    }

    /**
     * @param duration    in milliseconds
     * @param displayName the name shown for the video; the file's name when null
     */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               long duration, int width, int height, String displayName) {
        VideoAttachment attachment = new VideoAttachment();
        Cloud.describeFile(attachment, file, displayName);
        attachment.setDuration(duration);
        attachment.setWidth(width);
        attachment.setHeight(height);
        return withAttachment(sessionId, sessionType, MsgTypeEnum.video, attachment);
    }

    /**
     * @param displayName the name shown for the file; the file's name when null
     */
    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                              String displayName) {
        FileAttachment attachment = new FileAttachment();
        Cloud.describeFile(attachment, file, displayName);
        return withAttachment(sessionId, sessionType, MsgTypeEnum.file, attachment);
    }

    /**
     * A new, unsent message to another session with the same kind, content, remote extension and
     * a copy of the attachment; null for a null message.
     */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        if (message == null) {
            return null;
        }
        IMMessage forward = CloudMessage.create(sessionId, sessionType, message.getMsgType(), 0L);
        forward.setContent(message.getContent());
        forward.setAttachment(Cloud.copyOf(message.getAttachment()));
        if (message.getRemoteExtension() != null) {
            forward.setRemoteExtension(new HashMap<>(message.getRemoteExtension()));
        }
        return forward;
    }

    /**
     * A message of kind undef that only names a session and a time, as an anchor for history
     * queries or to carry a session in an Intent.
     */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return CloudMessage.create(sessionId, sessionType, MsgTypeEnum.undef, time);
    }

    private static IMMessage withAttachment(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                            MsgAttachment attachment) {
        IMMessage message = CloudMessage.create(sessionId, sessionType, type, 0L);
        message.setAttachment(attachment);
        return message;
    }
}
