/*
 * Checks that MsgConvertHelper turns IM messages into NimMsgConvert records and back without
 * losing data. stored writes the convert to a fastjson string and parses it back, so every
 * assertion sees what a stored copy would hold. custom builds a P2P custom message to BOB from
 * attachment JSON through the app's own parser. The tests cover custom attachments, text, image
 * and audio fields, and the short preview used when quoting a message.
 */
package com.calrelor.im.droid.presentation.extensions;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.ChatTestSupport;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** Messages to the form pins and collections keep at the server (NimMsgConvert) and back. */
@RunWith(RobolectricTestRunner.class)
public class MsgConvertHelperTest extends ChatTestSupport {

    /** The convert as the server hands it back. */
    private static NimMsgConvert stored(IMMessage message) {
        // Only fields that survive fastjson serialization in both directions reach the assertions.
        return JSON.parseObject(JSON.toJSONString(MsgConvertHelper.ConvertNimMsg(message)), NimMsgConvert.class);
    }

    private static IMMessage custom(String json) {
        return MessageBuilder.createCustomMessage(BOB, SessionTypeEnum.P2P, new CustomAttachParser().parse(json));
    }

    /**
     * The type label is checked first. Then the attachment rebuilt from the convert is compared
     * with the input as parsed JSON objects, so the key order of toJson does not matter.
     */
    private static void keepsCustom(String json, String type) {
        NimMsgConvert convert = stored(custom(json));
        assertEquals(type, convert.getType());
        MsgAttachment back = MsgConvertHelper.ConvertCustomAttachment(convert);
        assertEquals(JSON.parseObject(json), JSON.parseObject(back.toJson(false)));
    }

    @Test
    public void customMessagesComeBackAsTheSameAttachment() {
        // The labels show the expected pattern: type 1014 with id 3 gives custom-type1014-id3,
        // while 1051 and 3 carry no id suffix, even though the 1051 JSON has an id.
        keepsCustom("{\"type\":1014,\"id\":3,\"fileName\":\"a.pdf\"}", "custom-type1014-id3");
        keepsCustom("{\"type\":1011,\"id\":1,\"text\":\"t\",\"replyMsg\":{\"text\":\"q\"}}", "custom-type1011-id1");
        keepsCustom("{\"type\":1051,\"id\":1,\"recordFromName\":\"r\",\"msgSimpleList\":[]}", "custom-type1051");
        keepsCustom("{\"type\":3,\"data\":{\"catalog\":\"c\",\"chartlet\":\"c1\"}}", "custom-type3");
    }

    @Test
    public void textAndMediaKeepTheirFieldsAndTheSignedInAvatar() {
        // The avatar is taken from the signed-in user's profile, not from the message, so it is
        // set in the cloud before converting.
        NimCloud.updateUser(ME, Collections.singletonMap(UserInfoFieldEnum.AVATAR, "http://img.example/me.png"));
        NimMsgConvert text = stored(MessageBuilder.createTextMessage(BOB, SessionTypeEnum.P2P, "hello"));
        assertEquals("text", text.getType());
        assertEquals("hello", text.getText());
        assertEquals("http://img.example/me.png", text.getAvatar());

        IMMessage image = MessageBuilder.createImageMessage(BOB, SessionTypeEnum.P2P, new File("cat.png"));
        ImageAttachment picture = (ImageAttachment) image.getAttachment();
        // Known non-default width, height and URL give the round trip values it must carry back.
        picture.setWidth(640);
        picture.setHeight(480);
        picture.setUrl("http://files.example/cat.png");
        ImageAttachment imageBack = MsgConvertHelper.ConvertImageAttachment(stored(image));
        assertEquals(640, imageBack.getWidth());
        assertEquals(480, imageBack.getHeight());
        assertEquals("http://files.example/cat.png", imageBack.getUrl());

        IMMessage audio = MessageBuilder.createAudioMessage(BOB, SessionTypeEnum.P2P, new File("hi.aac"), 3000);
        ((AudioAttachment) audio.getAttachment()).setUrl("http://files.example/hi.mp3");
        AudioAttachment audioBack = MsgConvertHelper.ConvertAudioAttachment(stored(audio));
        assertEquals(3000, audioBack.getDuration());
        assertEquals("http://files.example/hi.mp3", audioBack.getUrl());
        // The rebuilt audio's local path is the remote URL as well.
        assertEquals("http://files.example/hi.mp3", audioBack.getPath());
    }

    @Test
    public void replyPreviewNamesTheKindOfMessage() {
        // A text previews as its own text, and an image as the localized picture label.
        assertEquals("hello", MsgConvertHelper.ConvertReplyMsgContent(
                MessageBuilder.createTextMessage(BOB, SessionTypeEnum.P2P, "hello")));
        assertEquals(AndroidKit.getString(R.string.im_recent_message_pic), MsgConvertHelper.ConvertReplyMsgContent(
                MessageBuilder.createImageMessage(BOB, SessionTypeEnum.P2P, new File("cat.png"))));
        // A reply (1011) previews its own text and a merged record (1051) the session label. An
        // unknown type such as 1055 falls back to the second argument.
        assertEquals("t", MsgConvertHelper.ConvertReplyMsgContent(custom("{\"type\":1011,\"text\":\"t\"}")));
        assertEquals(AndroidKit.getString(R.string.im_recent_message_session),
                MsgConvertHelper.ConvertReplyMsgContent(custom("{\"type\":1051,\"msgSimpleList\":[]}")));
        assertEquals("other", MsgConvertHelper.ConvertReplyMsgContent(custom("{\"type\":1055}"), "other"));
    }
}
