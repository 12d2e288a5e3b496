/*
 * Checks CustomAttachParser's mapping from the "type" field, and for type 1014 also the "id"
 * field, to attachment classes. For each mapped class it checks that toJson(false) writes back
 * JSON equal to the input. Unknown types fall back to DefaultCustomAttachment, which writes type
 * 0, while input with no type, or input that is not JSON, parses to null. A payload built from
 * data alone is sent with its attachment's own type, so it parses back to the same class.
 */
package com.netease.nim.demo.session.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which attachment each custom type becomes, and that it goes back to the same JSON. */
@RunWith(RobolectricTestRunner.class)
public class CustomAttachParserTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own parser.
     */
    private final CustomAttachParser parser = new CustomAttachParser();

    /**
     * Single quotes become double quotes so the literals stay readable. The two JSON forms are
     * compared as parsed objects, so key order and spacing don't matter.
     */
    private void kind(String json, Class<?> type) {
        json = json.replace('\'', '"');
        MsgAttachment attachment = parser.parse(json);
        assertEquals(json, type, attachment.getClass());
        assertEquals(json, JSON.parseObject(json), JSON.parseObject(attachment.toJson(false)));
    }

    @Test
    public void eachTypeBecomesItsAttachmentAndGoesBackToTheSameJson() {
        // For types other than 1014 the type number alone picks the class; both the class and the
        // round trip are checked for every line.
        kind("{'type':1,'data':{'value':2}}", GuessAttachment.class);
        kind("{'type':2,'data':{'path':'p'}}", SnapChatAttachment.class);
        kind("{'type':3,'data':{'catalog':'c','chartlet':'c1'}}", StickerAttachment.class);
        kind("{'type':4,'data':{'flag':1}}", RTSAttachment.class);
        kind("{'type':5,'data':{'title':'t'}}", RedPacketAttachment.class);
        kind("{'type':6,'data':{'title':'t'}}", RedPacketOpenedAttachment.class);
        kind("{'type':15,'data':{'sessionName':'s'}}", MultiRetweetAttachment.class);
        kind("{'type':1004,'data':{'meetingSubject':'m','duration':1,'channelId':2}}", TeamMeetingAttachment.class);
        kind("{'type':1010,'id':1,'eventTitle':'e'}", CalendarAttachment.class);
        kind("{'type':1011,'text':'t','replyMsg':{'text':'q'}}", ReplyAttachment.class);
        kind("{'type':1012,'id':1,'fileName':'f'}", FolderAttachment.class);
        kind("{'type':1014,'id':1,'url':'u'}", ShareUrlAttachment.class);
        // Under type 1014 the id picks the class: ids 3 and 4 both give ShareFileAttachment, and
        // ids 1 and 2 give different classes for the same url payload.
        kind("{'type':1014,'id':2,'url':'u'}", ShareAttachment.class);
        kind("{'type':1014,'id':3,'fileName':'f'}", ShareFileAttachment.class);
        kind("{'type':1014,'id':4,'fileName':'f'}", ShareFileAttachment.class);
        kind("{'type':1014,'id':5,'examName':'e'}", ExamPaperAttachment.class);
        kind("{'type':1014,'id':6,'name':'q'}", InviteQuestionnaireAttachment.class);
        kind("{'type':1014,'id':7,'name':'q'}", QuestionnaireAttachment.class);
        kind("{'type':1051,'recordFromName':'r','msgSimpleList':[]}", MergeAttachment.class);
        kind("{'type':1053,'id':2}", KnowledgeAttachment.class);
        kind("{'type':1054,'ext':{'meetingSubject':'m'}}", CloseMeetingTimerAttachment.class);
        kind("{'type':1055,'announcement':'a'}", GroupPlacardAttachment.class);
        kind("{'type':1056,'teamName':'t'}", OtherTeamMsgAttachment.class);
        kind("{'type':1057,'id':1}", ServiceNotifyAttachment.class);
        kind("{'type':1058,'id':2}", VerifyAttachment.class);
        kind("{'type':1060,'id':1,'knowledgeBaseId':'k'}", KMSLinkAttachment.class);
        kind("{'type':1080,'id':10}", TaskNotifyAttachment.class);
        kind("{'type':9999,'text':'t'}", ZenTaoAttachment.class);
    }

    @Test
    public void otherTypesBecomeTheDefaultAndUnreadableJsonNothing() {
        MsgAttachment unknown = parser.parse("{\"type\":4242,\"data\":{\"a\":1}}");
        assertEquals(DefaultCustomAttachment.class, unknown.getClass());
        // The default attachment keeps the data but writes type 0 instead of 4242, so it does not
        // round-trip the way mapped types do.
        assertEquals(JSON.parseObject("{\"type\":0,\"data\":{\"a\":1}}"), JSON.parseObject(unknown.toJson(false)));
        // Type 1006 also becomes CloseMeetingTimerAttachment, the class that type 1054 gives.
        assertEquals(CloseMeetingTimerAttachment.class, parser.parse("{\"type\":1006,\"data\":{\"a\":1}}").getClass());
        // JSON with no "type" and text that is not JSON both parse to null rather than throwing.
        assertNull(parser.parse("{\"id\":1}"));
        assertNull(parser.parse("not json"));
    }

    @Test
    public void aPayloadWithoutTypeIsSentWithItsAttachmentsType() {
        KMSLinkAttachment link = new KMSLinkAttachment();
        // The data holds only knowledgeBaseId and no type field; toJson(true) must add
        // KMSLinkAttachment's type, or the parse below would not give back that class.
        link.setData(JSONObject.parseObject("{\"knowledgeBaseId\":\"k\"}"));
        MsgAttachment back = parser.parse(link.toJson(true));
        assertEquals(KMSLinkAttachment.class, back.getClass());
        assertEquals("k", ((KMSLinkAttachment) back).getKnowledgeBaseId());
    }
}
