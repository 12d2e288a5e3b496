/*
 * Builds outgoing IMMessages. The two custom attachments, KMS link and reply, are assembled as
 * fastjson objects and wrapped in their attachment classes. The other methods are thin wrappers
 * over MessageBuilder; the video one first probes the file with MediaPlayer for its duration and
 * dimensions.
 */
package com.calrelor.im.droid.presentation.extensions;

import android.media.MediaPlayer;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.demo.session.extension.KMSLinkAttachment;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.Map;

public class MsgCreateHelper {

    /**
     * Type 1060 and id 1 are written first, then url from the message text and the published flag.
     * putAll(data) runs last, so any keys in data override them.
     */
    public static MsgAttachment createKMSLinkMsgAttachment(IMMessage message, Map<String, Object> data, boolean published) {
        JSONObject json = new JSONObject();

        // KMS link attachment type
        json.put("type", 1060);
        json.put("id", 1);
        json.put("url", message.getContent());
        json.put("published", published);
        json.putAll(data);

        KMSLinkAttachment attachment = new KMSLinkAttachment();
        attachment.setData(json);
        return attachment;
    }

    /**
     * replyText becomes the top-level text. The replyId argument is what is stored as text and
     * showText of the nested replyMsg, next to the quoted message's sender, scene, time and server
     * id.
     */
    public static MsgAttachment createReplyMsgAttachment(IMMessage imMessage, String replyId, String replyText) {
        JSONObject json = new JSONObject();
        // reply attachment type
        json.put("type", 1011);
        json.put("id", 1);
        json.put("text", replyText);

        JSONObject replyJson = new JSONObject();

        replyJson.put("fromNick", imMessage.getFromNick());
        replyJson.put("text", replyId);
        replyJson.put("showText", replyId);
        replyJson.put("isIMDMobile", 1);
        replyJson.put("mobileReplyMsgId", imMessage.getServerId());
        replyJson.put("from", imMessage.getFromAccount());
        replyJson.put("scene", imMessage.getSessionType() == SessionTypeEnum.P2P ? "p2p" : "team");
        replyJson.put("time", imMessage.getTime());
        replyJson.put("idServer", String.valueOf(imMessage.getServerId()));
        // In team sessions "to" is the session id. In P2P it is the repository team's ImAccid,
        // unless the quoted message was sent from that account, in which case it is the session
        // id.
        String suffix = imMessage.getSessionId();
        if (imMessage.getSessionType() == SessionTypeEnum.P2P) {
            String toAccount = Source.imdRepository.getTeam().getImAccid();
            suffix = imMessage.getFromAccount().equals(toAccount) ? imMessage.getSessionId() : toAccount;
        }
        replyJson.put("to", suffix);
        // When the quoted message is itself a reply (type 1011), its existing replyMsg is reused.
        // Only text, showText and fromNick are overwritten, so the other fields keep the earlier
        // quoted message's values.
        if (imMessage.getMsgType() == MsgTypeEnum.custom) {
            CustomAttachment customAttachment = (CustomAttachment) imMessage.getAttachment();
            if (customAttachment.getType() == 1011) {
                replyJson = ((ReplyAttachment) customAttachment).getReplyMsg();
                replyJson.put("text", replyId);
                replyJson.put("showText", replyId);
                replyJson.put("fromNick", imMessage.getFromNick());
            }
        }
        json.put("replyMsg", replyJson);

        ReplyAttachment attachment = new ReplyAttachment();
        attachment.setData(json);
        return attachment;
    }

    public static IMMessage CreateCustomIMMessage(String account, SessionTypeEnum type, MsgAttachment attachment) {
        return MessageBuilder.createCustomMessage(account, type, attachment);
    }

    public static IMMessage CreateAudioIMMessage(String account, SessionTypeEnum type, File file, long duration) {

        return MessageBuilder.createAudioMessage(account, type, file, duration);
    }

    public static IMMessage CreateImageIMMessage(String account, SessionTypeEnum type, File file) {

        return MessageBuilder.createImageMessage(account, type, file);

    }

    /**
     * Returns null if anything throws, including reading the file for its MD5, so callers must
     * check the result.
     */
    public static IMMessage CreateVideoIMMessage(String account, SessionTypeEnum type, File file) {

        IMMessage message = null;

        try {

            // MediaPlayer.create returns null when the file cannot be opened, so duration, width
            // and height then fall back to 0. The player is released before the message is built,
            // so it is never held past this call.
            MediaPlayer mp = MediaPlayer.create(AndroidKit.getContext(), Uri.fromFile(file));
            long duration = mp == null ? 0 : mp.getDuration();
            int height = mp == null ? 0 : mp.getVideoHeight();
            int width = mp == null ? 0 : mp.getVideoWidth();
            if (mp != null) {
                mp.release();
            }
            message = MessageBuilder.createVideoMessage(account, type, file, duration, width, height, MD5.getStreamMD5(file.getAbsolutePath()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    public static IMMessage CreateTextIMMessage(String account, SessionTypeEnum type, String text) {

        return MessageBuilder.createTextMessage(account, type, text);

    }

}
