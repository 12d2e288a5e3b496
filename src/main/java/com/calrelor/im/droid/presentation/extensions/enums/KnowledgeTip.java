/*
 * Turns stored tip message numbers into constants and builds the colored text shown for each.
 * getKnowledgeTip maps an int to a constant, falling back to Null, and getHtmlStyleTip takes that
 * constant with a Knowledge entity, picks a string resource by type and fills it with entity
 * fields colored through AndroidKit.toColorHtml. Authority and subscriber-type numbers in the
 * entity become text through KnowledgeAuth and KnowledgeSubscriberType. Each constant calls
 * AndroidKit.getString while the enum class is initialized, so the first use of the type already
 * calls AndroidKit.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Knowledge;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

public enum KnowledgeTip {
    Null(0, AndroidKit.getString(R.string.unknowns)),
    IMDKMSTipsMsgTypeCatalogChange(1,AndroidKit.getString(R.string.kms_msg_tip_1)),        //分类目录变更， 包含新建目录、删除目录、修改目录、调整目录顺序
    IMDKMSTipsMsgTypeContentChange(2,AndroidKit.getString(R.string.kms_msg_tip_2)),        // 文档内容变更,点击跳转到文档预览，然后显示文档详情
    IMDKMSTipsMsgTypeFileCallBack(3,AndroidKit.getString(R.string.kms_msg_tip_3)),        //  导入或上传文件，回调
    IMDKMSTipsMsgTypeAuthChange(4,AndroidKit.getString(R.string.kms_msg_tip_4)),        //   权限变更
    IMDKMSTipsMsgTypeAuthDel(5,AndroidKit.getString(R.string.kms_msg_tip_5)),        //  权限移除
    IMDKMSTipsMsgTypeKMSInfoCHange(6,AndroidKit.getString(R.string.kms_msg_tip_6)),        // 修改名称、 属性、 知识库自动升降序按钮状态
    IMDKMSTipsMsgTypeKMSTransfer(7,AndroidKit.getString(R.string.kms_msg_tip_7)),        // 知识库转让
    IMDKMSTipsMsgTypeKMSDel(8,AndroidKit.getString(R.string.kms_msg_tip_8)),        // 知识库删除
    IMDKMSTipsMsgTypeDimission(9,AndroidKit.getString(R.string.kms_msg_tip_9)),        // 账号离职消息
    IMDKMSTipsMsgTypeAskFor(10,AndroidKit.getString(R.string.kms_msg_tip_10)),        // 申请订阅
    IMDKMSTipsMsgTypeNodeChange(11,AndroidKit.getString(R.string.kms_msg_tip_11)),        //内容编辑消息：修改标题和内容, 同步刷新页面为最新标题和内容
    ;

    /**
     * value is the number matched by getKnowledgeTip and switched on by getDesc; desc is resolved
     * once at class initialization and getDesc does not read it.
     */
    private int value;
    private String desc;

    private KnowledgeTip(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Switches on value, not on the constant, so numbers and cases must stay in step: constant 7
     * reads kms_msg_tip_7. Only Null's 0 falls to default.
     */
    public String getDesc() {
        switch (value){
            case 1:
                return AndroidKit.getString(R.string.kms_msg_tip_1);
            case 2:
                return AndroidKit.getString(R.string.kms_msg_tip_2);
            case 3:
                return AndroidKit.getString(R.string.kms_msg_tip_3);
            case 4:
                return AndroidKit.getString(R.string.kms_msg_tip_4);
            case 5:
                return AndroidKit.getString(R.string.kms_msg_tip_5);
            case 6:
                return AndroidKit.getString(R.string.kms_msg_tip_6);
            case 7:
                return AndroidKit.getString(R.string.kms_msg_tip_7);
            case 8:
                return AndroidKit.getString(R.string.kms_msg_tip_8);
            case 9:
                return AndroidKit.getString(R.string.kms_msg_tip_9);
            case 10:
                return AndroidKit.getString(R.string.kms_msg_tip_10);
            case 11:
                return AndroidKit.getString(R.string.kms_msg_tip_11);
            default:
                return AndroidKit.getString(R.string.unknowns);
        }
    }

    /**
     * Linear scan over values(); an unmatched number such as 12 or -1 yields Null, never null.
     */
    public static KnowledgeTip getKnowledgeTip(int value) {

        for (KnowledgeTip knowledgeTip : KnowledgeTip.values()) {
            if (knowledgeTip.getValue() == value) {
                return knowledgeTip;
            }
        }
        return Null;
    }
    /**
     * Each case picks a string resource and fills it with entity fields wrapped by
     * AndroidKit.toColorHtml; member names mostly get an @ prefix, and base, file and node names
     * get square brackets. Every case but Null reads the entity, and a null knowledgeTip makes the
     * switch throw NullPointerException.
     */
    public static String getHtmlStyleTip(KnowledgeTip knowledgeTip, Knowledge entity){
        switch (knowledgeTip){
            case IMDKMSTipsMsgTypeCatalogChange:
                // One or more files selects the template that also names the file; an empty list
                // gives the two-argument text.
                if(entity.getFiles().size() > 0){
                    return AndroidKit.getString(R.string.kms_msg_tip_1_1_content,
                            AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false),
                            AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false),
                            AndroidKit.toColorHtml("[" + entity.getFileName() + "]","#5258DD",false));
                }
                else {
                    return AndroidKit.getString(R.string.kms_msg_tip_1_content,
                            AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false),
                            AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false));
                }
            case IMDKMSTipsMsgTypeContentChange:
                return AndroidKit.getString(R.string.kms_msg_tip_2_content,
                        AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false), AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false),
                        AndroidKit.toColorHtml("[" + entity.getFileName() + "]","#5258DD",false));
            // Argument order differs from the nearby cases: base name, then file name, then the
            // member.
            case IMDKMSTipsMsgTypeFileCallBack:
                return AndroidKit.getString(R.string.kms_msg_tip_3_content,
                        AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false),
                        AndroidKit.toColorHtml("[" + entity.getFileName() + "]","#5258DD",false),
                        AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false));
            case IMDKMSTipsMsgTypeAuthChange:
                // The member name has no @ prefix here. Any nonzero oldAuth gives the from-to
                // text, e.g. oldAuth 1 and newAuth 3 pass the kms_auth_1 and kms_auth_3 strings;
                // oldAuth 0 passes only the newAuth text. The two branches cover every value, so
                // this case never falls into the next label.
                if(entity.getOldAuth() != 0){
                    return AndroidKit.getString(R.string.kms_msg_tip_4_content1,
                            AndroidKit.toColorHtml(entity.getTeamMemberName(),"#5258DD",false),
                            AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false),
                            KnowledgeAuth.getKnowledgeAuth(entity.getOldAuth()).getDesc(),
                            KnowledgeAuth.getKnowledgeAuth(entity.getNewAuth()).getDesc());
                }
                else if(entity.getOldAuth() == 0){
                    return AndroidKit.getString(R.string.kms_msg_tip_4_content2,
                            AndroidKit.toColorHtml(entity.getTeamMemberName(),"#5258DD",false),
                            AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false),
                            KnowledgeAuth.getKnowledgeAuth(entity.getNewAuth()).getDesc());
                }
            case IMDKMSTipsMsgTypeAuthDel:
                return AndroidKit.getString(R.string.kms_msg_tip_5_content,
                        AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false),
                        AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false));
            case IMDKMSTipsMsgTypeKMSInfoCHange:
                return AndroidKit.getString(R.string.kms_msg_tip_6_content,
                        AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false),
                        AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false));

            case IMDKMSTipsMsgTypeKMSDel:
                return AndroidKit.getString(R.string.kms_msg_tip_8_content,
                        AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false),
                        AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false));
            case IMDKMSTipsMsgTypeKMSTransfer:
                return AndroidKit.getString(R.string.kms_msg_tip_7_content,
                        AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false),
                        AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false));

            case IMDKMSTipsMsgTypeDimission:
                // Uses getMemberName rather than getTeamMemberName, a different color, no @ prefix
                // and a single argument.
                return AndroidKit.getString(R.string.kms_msg_tip_9_content,AndroidKit.toColorHtml(entity.getMemberName(),"#AEAEB2",false));

            case IMDKMSTipsMsgTypeAskFor:
                // Built by concatenation rather than a template: colored name, subscriber-type
                // text, a space, the bracketed base name and a period. Example: subscriberType 2
                // puts the kms_ask_subscription text in the middle; an unknown number puts the
                // unknowns text there.
                return new StringBuffer()
                        .append(AndroidKit.toColorHtml(entity.getTeamMemberName(),"#5258DD",false))
                        .append(KnowledgeSubscriberType.getKnowledgeSubscriberType(entity.getSubscriberType()).getDesc())
                        .append(" ")
                        .append(AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false))
                        .append(".")
                        .toString();

            case IMDKMSTipsMsgTypeNodeChange:
                return AndroidKit.getString(R.string.kms_msg_tip_11_content,
                        AndroidKit.toColorHtml("@" + entity.getTeamMemberName(),"#5258DD",false),
                        AndroidKit.toColorHtml("[" + entity.getKnowledgeBaseName() + "]","#5258DD",false),
                        AndroidKit.toColorHtml("[" + entity.getNodeName() + "]","#5258DD",false));

            // Returns the unknowns text via getDesc without touching the entity.
            case Null:
                return knowledgeTip.getDesc();
            default:
                return "";
        }
    }
}
