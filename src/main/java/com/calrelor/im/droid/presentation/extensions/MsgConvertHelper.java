/*
 * Converts messages between the NIM SDK's IMMessage and attachment types and the app's
 * NimMsgConvert object, in both directions. ConvertNimMsg picks a per-type builder from the
 * message type. Each builder sets a type tag and the current account's avatar, and puts a payload
 * pojo in the file field or JSON in the content field. The Convert*Attachment methods go the other
 * way: they read that file or content back through fastjson into SDK attachment objects.
 * ConvertReplyMsgContent makes the short preview label shown for a quoted message.
 */
package com.calrelor.im.droid.presentation.extensions;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.out.NimAudioMsg;
import com.calrelor.im.droid.data.pojo.out.NimEmojiMsg;
import com.calrelor.im.droid.data.pojo.out.NimImageMsg;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;
import com.calrelor.im.droid.data.pojo.out.NimVideoMsg;
import com.calrelor.im.droid.presentation.extensions.model.IMDVideoAttachment;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class MsgConvertHelper {

    /**
     * Reads the file field as a fastjson JSONObject, maps it onto NimAudioMsg, then copies each
     * field into a new AudioAttachment. If the cast or mapping throws, the trace is printed and
     * the attachment is returned with only the fields set before the failure, so the result is
     * never null. The second setPath call comes later, so path ends up holding the MP3 URL, not
     * the name.
     */
    public static AudioAttachment ConvertAudioAttachment(NimMsgConvert convert) {

        AudioAttachment attachment = new AudioAttachment();
        try {

            JSONObject obj = (JSONObject) convert.getFile();
            NimAudioMsg audio = obj.toJavaObject(NimAudioMsg.class);

            attachment.setPath(audio.getName());
            attachment.setDuration(audio.getDur());
            attachment.setMd5(audio.getMd5());
            attachment.setSize(audio.getSize());
            attachment.setUrl(audio.getMp3Url());
            attachment.setPath(audio.getMp3Url());
            attachment.setExtension(audio.getExt());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return attachment;

    }

    /**
     * There is no try block and no String branch, so the file field must already be a JSONObject;
     * any other value throws ClassCastException to the caller. The local path is set to the remote
     * URL, just as in the audio case.
     */
    public static VideoAttachment ConvertVideoAttachment(NimMsgConvert convert) {

        JSONObject obj = (JSONObject) convert.getFile();
        NimVideoMsg video = obj.toJavaObject(NimVideoMsg.class);

        IMDVideoAttachment attachment = new IMDVideoAttachment();
        attachment.setWidth(video.getW());
        attachment.setHeight(video.getH());
        attachment.setExtension(video.getExt());
        attachment.setSize(video.getSize());
        attachment.setDisplayName(video.getName());
        attachment.setUrl(video.getUrl());
        attachment.setPath(video.getUrl());
        attachment.setThumbUrl(video.getThumbUrl());
        return attachment;

    }

    /**
     * The file field may arrive as raw JSON text or as an already parsed JSONObject. Only the
     * mapping step is guarded: malformed text fails in JSON.parseObject and propagates to the
     * caller, while a mapping failure returns an empty ImageAttachment.
     */
    public static ImageAttachment ConvertImageAttachment(NimMsgConvert convert) {

        JSONObject obj;
        if (convert.getFile() instanceof String) {
            obj = JSON.parseObject((String) convert.getFile());
        } else {
            obj = (JSONObject) convert.getFile();
        }

        try {

            NimImageMsg image = obj.toJavaObject(NimImageMsg.class);
            ImageAttachment attachment = new ImageAttachment();
            attachment.setWidth(image.getW());
            attachment.setHeight(image.getH());
            attachment.setExtension(image.getExt());
            attachment.setDisplayName(image.getName());
            attachment.setSize(image.getSize());
            // This second setExtension runs after the first, so the stored extension is the pojo's
            // type value and ext is overwritten.
            attachment.setExtension(image.getType());
            attachment.setUrl(image.getUrl());
            attachment.setPath(image.getUrl());
            return attachment;

        } catch (Exception e) {
            return new ImageAttachment();
        }

    }

    /**
     * A null content is replaced by an empty string, so the parser always gets a non-null
     * argument. Content may be a String or a JSONObject, and toString gives JSON text for either.
     */
    public static MsgAttachment ConvertCustomAttachment(NimMsgConvert convert) {
        CustomAttachParser parser = new CustomAttachParser();
        return parser.parse(convert.getContent() == null ? "" : convert.getContent().toString());
    }

    /**
     * Only text, audio, video, image and custom have builders. Every other type, such as location,
     * file or tip, gets an empty NimMsgConvert with no type tag.
     */
    public static NimMsgConvert ConvertNimMsg(IMMessage message) {

        switch (message.getMsgType()) {
            case text:
                return ConvertTextMsg(message);
            case audio:
                return ConvertAudioMsg(message);
            case video:
                return ConvertVideoMsg(message);
            case image:
                return ConvertImageMsg(message);
            case custom:
                return ConvertCustMsg(message);
            default:
                return new NimMsgConvert();
        }

    }

    /**
     * Both showText and text hold the raw message content.
     */
    public static NimMsgConvert ConvertTextMsg(IMMessage message) {

        NimMsgConvert convert = new NimMsgConvert();
        convert.setType("text");
        convert.setShowText(message.getContent());
        convert.setText(message.getContent());
        // The avatar always comes from the logged-in account (DemoCache.getAccount()), not from
        // the message sender. The provider must return a NimUserInfo for that account, or the cast
        // or getAvatar call fails.
        NimUserInfo user = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        convert.setAvatar(user.getAvatar());
        return convert;

    }

    /**
     * The text fields hold the localized voice placeholder, not any content. On the payload, name
     * carries the attachment's local path, and url and mp3Url both carry the remote URL.
     */
    public static NimMsgConvert ConvertAudioMsg(IMMessage message) {

        NimMsgConvert convert = new NimMsgConvert();
        convert.setType("audio");
        AudioAttachment audio = (AudioAttachment) message.getAttachment();
        TimeUtil.getSecondsByMilliseconds(audio.getDuration());
        convert.setShowText(AndroidKit.getString(R.string.im_recent_message_sound));
        convert.setText(AndroidKit.getString(R.string.im_recent_message_sound));
        NimUserInfo user = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        convert.setAvatar(user.getAvatar());
        audio = (AudioAttachment) message.getAttachment();
        NimAudioMsg nimAudio = new NimAudioMsg();
        nimAudio.setName(audio.getPath());
        nimAudio.setUrl(audio.getUrl());
        nimAudio.setDur(audio.getDuration());
        nimAudio.setMd5(audio.getMd5());
        nimAudio.setSize(audio.getSize());
        nimAudio.setMp3Url(audio.getUrl());
        nimAudio.setExt(audio.getExtension());
        convert.setFile(nimAudio);
        return convert;

    }

    /**
     * No text fields are set for images; the payload carries dimensions, name, size, URL and md5.
     */
    public static NimMsgConvert ConvertImageMsg(IMMessage message) {

        NimMsgConvert convert = new NimMsgConvert();
        convert.setType("image");
        NimUserInfo user = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        convert.setAvatar(user.getAvatar());
        ImageAttachment image = (ImageAttachment) message.getAttachment();
        NimImageMsg nimImg = new NimImageMsg();
        nimImg.setW(image.getWidth());
        nimImg.setH(image.getHeight());
        nimImg.setExt(image.getExtension());
        nimImg.setName(image.getDisplayName());
        nimImg.setSize(image.getSize());
        nimImg.setUrl(image.getUrl());
        nimImg.setMd5(image.getMd5());
        convert.setFile(nimImg);
        return convert;

    }

    /**
     * Only dimensions, extension, size, name, URL and thumbnail are carried, so video duration and
     * md5 are not part of the payload.
     */
    public static NimMsgConvert ConvertVideoMsg(IMMessage message) {

        NimMsgConvert convert = new NimMsgConvert();
        convert.setType("video");
        NimUserInfo user = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        convert.setAvatar(user.getAvatar());
        VideoAttachment video = (VideoAttachment) message.getAttachment();
        NimVideoMsg nimVideo = new NimVideoMsg();
        nimVideo.setW(video.getWidth());
        nimVideo.setH(video.getHeight());
        nimVideo.setExt(video.getExtension());
        nimVideo.setSize(video.getSize());
        nimVideo.setName(video.getDisplayName());
        nimVideo.setUrl(video.getUrl());
        nimVideo.setThumbUrl(video.getThumbUrl());
        convert.setFile(nimVideo);
        return convert;

    }

    /**
     * idClient holds the server id as a decimal string. The type tag comes from the sticker branch
     * or from the attachment's own type and sub id.
     */
    public static NimMsgConvert ConvertCustMsg(IMMessage message) {

        NimMsgConvert convert = new NimMsgConvert();
        NimUserInfo user = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        convert.setAvatar(user.getAvatar());

        convert.setIdClient(String.valueOf(message.getServerId()));

        // Stickers become emoji type 3 whose data holds only catalog and chartlet, tagged
        // "custom-type3".
        if (message.getAttachment() instanceof StickerAttachment) {
            StickerAttachment attachment = (StickerAttachment) message.getAttachment();
            NimEmojiMsg emojiMsg = new NimEmojiMsg();
            emojiMsg.setType(3);
            attachment.toJson(false);
            JSONObject obj = new JSONObject();
            obj.put("catalog", attachment.getCatalog());
            obj.put("chartlet", attachment.getChartlet());
            emojiMsg.setData(obj);
            convert.setType("custom-type3");
            // Here content holds a JSON string.
            convert.setContent(JSON.toJSONString(emojiMsg));
        } else {
            // Any non-sticker custom attachment must be a CustomAttachment; the JSON from
            // toJson(false) decides where the content and sub id come from.
            CustomAttachment attachment = (CustomAttachment) message.getAttachment();
            String json = attachment.toJson(false);
            JSONObject jsObj = JSON.parseObject(json);
            int subId = 0;
            // A nested "data" object is preferred. Its JSON text becomes the content and its id
            // becomes the sub id.
            if (jsObj.containsKey("data")) {
                JSONObject data = jsObj.getJSONObject("data");
                convert.setContent(data.toJSONString());
                subId = data.getIntValue("id");
            } else if (jsObj.containsKey("id")) {
                // This branch stores a JSONObject, not a string, so content's runtime type depends
                // on the branch taken. If neither key is present, content stays unset and subId
                // stays 0.
                convert.setContent(jsObj);
                subId = jsObj.getIntValue("id");
            }
            // For example, type 1011 with data.id 5 gives "custom-type1011-id5", and the same type
            // with no id gives "custom-type1011-id0". Type 1051 alone gets no "-id" suffix, giving
            // "custom-type1051".
            String type = "custom-type" + attachment.getType();
            if (attachment.getType() != 1051) {
                type += "-id" + subId;
            }
            convert.setType(type);
        }
        return convert;
    }

    /**
     * An empty defaultContent falls back to the localized reply label. The label is then replaced
     * by the matching type label, or by the content for text. Message types not listed keep the
     * default.
     */
    public static String ConvertReplyMsgContent(IMMessage imMessage, String defaultContent) {
        String str = defaultContent;
        if (TextUtils.isEmpty(str)) {
            str = AndroidKit.getString(R.string.im_recent_message_reply);
        }
        switch (imMessage.getMsgType()) {
            case text:
                str = imMessage.getContent();
                break;
            case image:
                str = AndroidKit.getString(R.string.im_recent_message_pic);
                break;
            case video:
                str = AndroidKit.getString(R.string.im_recent_message_video);
                break;
            case audio:
                str = AndroidKit.getString(R.string.im_recent_message_sound);
                break;
            case location:
                str = AndroidKit.getString(R.string.im_recent_message_location);
                break;
            case file:
                str = AndroidKit.getString(R.string.im_recent_message_file);
                break;
            case notification:
                str = AndroidKit.getString(R.string.im_recent_message_notify);
                break;
            case robot:
                str = AndroidKit.getString(R.string.im_recent_message_robot);
                break;
            case custom:
                // The attachment is cast to CustomAttachment for every custom message before its
                // type is checked.
                CustomAttachment attachment = (CustomAttachment) imMessage.getAttachment();

                // custom attachment types; unknown types keep the default text
                switch (attachment.getType()) {
                    case 1011:
                        // Type 1011 is cast to ReplyAttachment, and its own text becomes the
                        // preview.
                        str = ((ReplyAttachment) attachment).getText();
                        break;
                    case 1014:
                        // Types 1014, 2 and 1 use hard-coded literals instead of string resources,
                        // so they are not localized.
                        str = "[分享消息]";
                        break;
                    case 1004:
                        str = AndroidKit.getString(R.string.im_recent_message_meeting);
                        break;
                    case 1051:
                        str = AndroidKit.getString(R.string.im_recent_message_session);
                        break;
                    case 15:
                        str = AndroidKit.getString(R.string.im_recent_message_merge_forward);
                        break;
                    case 1006:
                        str = AndroidKit.getString(R.string.im_recent_message_meeting_end);
                        break;
                    case 2:
                        str = "[阅后即焚]";
                        break;
                    case 3:
                        str = AndroidKit.getString(R.string.im_recent_message_sticker);
                        break;
                    // 1054 shares the meeting-ended label with 1006.
                    case 1054:
                        str = AndroidKit.getString(R.string.im_recent_message_meeting_end);
                        break;
                    case 1012:
                        str = AndroidKit.getString(R.string.im_recent_message_file);
                        break;
                    case 1010:
                        str = AndroidKit.getString(R.string.im_recent_message_calendar);
                        break;
                    case 1:
                        str = "[石头剪刀布]";
                        break;
                }
                break;
            case tip:
                str = AndroidKit.getString(R.string.im_recent_message_remind);
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Uses the localized reply label as the default, so unknown types show that label.
     */
    public static String ConvertReplyMsgContent(IMMessage imMessage) {
        return ConvertReplyMsgContent(imMessage, AndroidKit.getString(R.string.im_recent_message_reply));
    }

}
