/*
 * Turns a custom message's JSON string into a CustomAttachment subclass picked by the integer
 * "type" field, and builds the matching string for sending. parse reads "type" and the optional
 * "data" object and creates one class per type. Many types then get parseData on the whole
 * top-level object, and any attachment, when "data" exists, also gets fromJson(data). packData
 * wraps a small set of types as {"type", "data"} and sends every other type as the data object
 * alone, so those payloads must carry their own "type" for parse to read.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 会话窗口自定义消息附件解析器
 */
public class CustomAttachParser implements MsgAttachmentParser {


    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        JSONObject data = null;
        try {
            /*CustomAttachment 增加了一个字段type 表示自定义消息的类型*/
            JSONObject object = JSON.parseObject(json);
            // getInteger returns null for a missing key, and unboxing it throws; the catch below
            // then makes the whole result null.
            int type = object.getInteger(KEY_TYPE);
            // Stays null for payloads without a "data" object, which skips the fromJson step at
            // the end.
            data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case 1:
                    attachment = new GuessAttachment();
                    break;
                case 2://阅后即焚
                    // Returns at once because the constructor already takes data, so the fromJson
                    // step is not reached.
                    return new SnapChatAttachment(data);
                case 3: //贴图消息
                    attachment = new StickerAttachment();
                    break;
                case 4:
                    attachment = new RTSAttachment();
                    break;
                case 5:// 发送红包
                    attachment = new RedPacketAttachment();
                    break;
                case 6:// 领取红包
                    attachment = new RedPacketOpenedAttachment();
                    break;
                case 1004:// 群预约
                    attachment = new TeamMeetingAttachment();
                    // This type parses only the inner data object; the types below it get the
                    // whole top-level object instead.
                    attachment.parseData(data);
                    break;
                case 15:// 对话
                    attachment = new MultiRetweetAttachment();
                    break;
                case 1080:// 任务
                    attachment = new TaskNotifyAttachment();
                    attachment.parseData(object);
                    break;
                case 1055://群公告
                    attachment = new GroupPlacardAttachment();
                    attachment.parseData(object);
                    break;
                case 1011:// 回复
                    attachment = new ReplyAttachment();
                    attachment.parseData(object);
                    break;
                case 1012:
                    attachment = new FolderAttachment();
                    attachment.parseData(object);
                    break;
                case 1057:// 服务通知
                    attachment = new ServiceNotifyAttachment();
                    attachment.parseData(object);
                    break;
                case 1056:// 群消息
                    attachment = new OtherTeamMsgAttachment();
                    attachment.parseData(object);
                    break;
                case 1010:// 日程
                    attachment = new CalendarAttachment();
                    attachment.parseData(object);
                    break;
                case 1060:// 知识库卡片
                    attachment = new KMSLinkAttachment();
                    attachment.parseData(object);
                    break;
                case 9999: //zen tao 卡片
                    attachment = new ZenTaoAttachment();
                    attachment.parseData(object);
                    break;
                case 1058: //验证信息
                    attachment = new VerifyAttachment();
                    attachment.parseData(object);
                    break;
                case 1051:
                    attachment = new MergeAttachment();
                    attachment.parseData(object);
                    break;
                case 1014:// 分享文件
                    attachment = new ShareAttachment();
                    attachment.parseData(object);
                    // Picks a more specific class from the "id" in the same JSON: 1 link, 3 or 4
                    // file, 5 exam paper, 6 questionnaire invite, 7 questionnaire. Any other id
                    // keeps the generic ShareAttachment already parsed.
                    switch (((ShareAttachment) attachment).id()) {
                        case 1://分享链接
                            attachment = new ShareUrlAttachment();
                            attachment.parseData(object);
                            break;
                        case 3:// 分享文件
                        case 4:
                            attachment = new ShareFileAttachment();
                            attachment.parseData(object);
                            break;
                        case 5://试卷
                            attachment = new ExamPaperAttachment();
                            attachment.parseData(object);
                            break;
                        case 6://邀请答题
                            attachment = new InviteQuestionnaireAttachment();
                            attachment.parseData(object);
                            break;
                        case 7: //调查问卷
                            attachment = new QuestionnaireAttachment();
                            attachment.parseData(object);
                            break;
                    }
                    break;
                // Creates the same class as 1054 but skips parseData, so it only gets content
                // through fromJson when "data" exists.
                case 1006:
                    attachment = new CloseMeetingTimerAttachment();
                    break;
                case 1054: //会议倒计时
                    attachment = new CloseMeetingTimerAttachment();
                    attachment.parseData(object);
                    break;
                case 1053: //交跟进知识库连接推送
                    attachment = new KnowledgeAttachment();
                    attachment.parseData(object);
                    break;
                default:
                    // Unknown types still produce an attachment rather than null.
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            // Runs after any parseData call above, so when both apply, fromJson(data) is applied
            // second.
            if (data != null && attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            // Any failure, such as bad JSON, a missing type or a failed cast, ends with a null
            // result.
            e.printStackTrace();
            attachment = null;
        }
        return attachment;
    }

    /**
     * Mirror of parse: packData(3, {"x":1}) gives {"type":3,"data":{"x":1}}, while packData(1010,
     * d) gives d's own JSON text.
     */
    public static String packData(int type, JSONObject data) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 15:
            case 1004:
            case 1006:
                JSONObject object = new JSONObject();
                object.put(KEY_TYPE, type);
                // With null data the wrapped types still get {"type":n}, whereas the default
                // branch returns an empty string.
                if (data != null) {
                    object.put(KEY_DATA, data);
                }
                return object.toJSONString();
            default:
                return data != null ? data.toJSONString() : "";
        }
    }
}
