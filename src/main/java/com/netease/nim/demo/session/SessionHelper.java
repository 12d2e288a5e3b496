package com.netease.nim.demo.session;

import android.content.Context;

import com.netease.nim.demo.session.action.AckMessageAction;
import com.netease.nim.demo.session.action.FileAction;
import com.netease.nim.demo.session.action.MeetingAction;
import com.netease.nim.demo.session.extension.CalendarAttachment;
import com.netease.nim.demo.session.extension.CloseMeetingTimerAttachment;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.demo.session.extension.ExamPaperAttachment;
import com.netease.nim.demo.session.extension.FolderAttachment;
import com.netease.nim.demo.session.extension.GroupPlacardAttachment;
import com.netease.nim.demo.session.extension.InviteQuestionnaireAttachment;
import com.netease.nim.demo.session.extension.KMSLinkAttachment;
import com.netease.nim.demo.session.extension.KnowledgeAttachment;
import com.netease.nim.demo.session.extension.MergeAttachment;
import com.netease.nim.demo.session.extension.OtherTeamMsgAttachment;
import com.netease.nim.demo.session.extension.QuestionnaireAttachment;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.demo.session.extension.ServiceNotifyAttachment;
import com.netease.nim.demo.session.extension.ShareAttachment;
import com.netease.nim.demo.session.extension.ShareFileAttachment;
import com.netease.nim.demo.session.extension.ShareUrlAttachment;
import com.netease.nim.demo.session.extension.TaskNotifyAttachment;
import com.netease.nim.demo.session.extension.TeamMeetingAttachment;
import com.netease.nim.demo.session.extension.VerifyAttachment;
import com.netease.nim.demo.session.extension.ZenTaoAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderCalendar;
import com.netease.nim.demo.session.viewholder.MsgViewHolderCloseTeamMeeting;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFolder;
import com.netease.nim.demo.session.viewholder.MsgViewHolderGroupPlacard;
import com.netease.nim.demo.session.viewholder.MsgViewHolderKnowledge;
import com.netease.nim.demo.session.viewholder.MsgViewHolderKnowledgeLink;
import com.netease.nim.demo.session.viewholder.MsgViewHolderMerge;
import com.netease.nim.demo.session.viewholder.MsgViewHolderOtherTeam;
import com.netease.nim.demo.session.viewholder.MsgViewHolderReply;
import com.netease.nim.demo.session.viewholder.MsgViewHolderService;
import com.netease.nim.demo.session.viewholder.MsgViewHolderShare;
import com.netease.nim.demo.session.viewholder.MsgViewHolderShareExam;
import com.netease.nim.demo.session.viewholder.MsgViewHolderShareFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderShareUrl;
import com.netease.nim.demo.session.viewholder.MsgViewHolderTask;
import com.netease.nim.demo.session.viewholder.MsgViewHolderTeamMeeting;
import com.netease.nim.demo.session.viewholder.MsgViewHolderVerify;
import com.netease.nim.demo.session.viewholder.MsgViewholderText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

/**
 * UIKit自定义消息界面用法展示类
 *
 * Customisation of the UI kit's chat screens: the app's custom attachments (how they are parsed
 * and drawn) and the "+" actions of P2P and team chats. The kit's bridge (IMSUIKitBridge) is set by
 * NimApplication.initUIKit, right after init.
 */
public class SessionHelper {

    public static void init() {
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

        // 注册各种扩展消息类型的显示ViewHolder
        registerViewHolders();
    }

    /**
     * A holder registered for a class also draws its subclasses unless they have their own, so the
     * share subtypes each get theirs here and a plain ShareAttachment (an id without a subtype)
     * gets MsgViewHolderShare. Stickers (StickerAttachment) have no chat holder: the app's sticker
     * view (IMDViewHolderSticker) draws them only in the collection and pin lists, and the chat
     * shows them as the kit's unsupported message.
     */
    private static void registerViewHolders() {
        NimUIKit.registerMsgItemViewHolder(CalendarAttachment.class, MsgViewHolderCalendar.class);
        NimUIKit.registerMsgItemViewHolder(CloseMeetingTimerAttachment.class, MsgViewHolderCloseTeamMeeting.class);
        NimUIKit.registerMsgItemViewHolder(FolderAttachment.class, MsgViewHolderFolder.class);
        NimUIKit.registerMsgItemViewHolder(GroupPlacardAttachment.class, MsgViewHolderGroupPlacard.class);
        NimUIKit.registerMsgItemViewHolder(KnowledgeAttachment.class, MsgViewHolderKnowledge.class);
        NimUIKit.registerMsgItemViewHolder(KMSLinkAttachment.class, MsgViewHolderKnowledgeLink.class);
        NimUIKit.registerMsgItemViewHolder(MergeAttachment.class, MsgViewHolderMerge.class);
        NimUIKit.registerMsgItemViewHolder(OtherTeamMsgAttachment.class, MsgViewHolderOtherTeam.class);
        NimUIKit.registerMsgItemViewHolder(ReplyAttachment.class, MsgViewHolderReply.class);
        NimUIKit.registerMsgItemViewHolder(ServiceNotifyAttachment.class, MsgViewHolderService.class);
        NimUIKit.registerMsgItemViewHolder(ShareAttachment.class, MsgViewHolderShare.class);
        NimUIKit.registerMsgItemViewHolder(ShareUrlAttachment.class, MsgViewHolderShareUrl.class);
        NimUIKit.registerMsgItemViewHolder(ShareFileAttachment.class, MsgViewHolderShareFile.class);
        NimUIKit.registerMsgItemViewHolder(ExamPaperAttachment.class, MsgViewHolderShareExam.class);
        NimUIKit.registerMsgItemViewHolder(QuestionnaireAttachment.class, MsgViewHolderShareExam.class);
        NimUIKit.registerMsgItemViewHolder(InviteQuestionnaireAttachment.class, MsgViewHolderShareExam.class);
        NimUIKit.registerMsgItemViewHolder(TaskNotifyAttachment.class, MsgViewHolderTask.class);
        NimUIKit.registerMsgItemViewHolder(TeamMeetingAttachment.class, MsgViewHolderTeamMeeting.class);
        NimUIKit.registerMsgItemViewHolder(VerifyAttachment.class, MsgViewHolderVerify.class);
        NimUIKit.registerMsgItemViewHolder(ZenTaoAttachment.class, MsgViewholderText.class);
    }

    /**
     * P2P chats offer sending a file.
     */
    private static SessionCustomization getP2pCustomization() {
        SessionCustomization customization = new SessionCustomization();
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new FileAction());
        customization.actions = actions;
        return customization;
    }

    /**
     * Team chats offer sending a file, a text that collects read receipts and a video meeting of
     * the team.
     */
    private static SessionCustomization getTeamCustomization() {
        SessionCustomization customization = new SessionCustomization();
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new FileAction());
        actions.add(new AckMessageAction());
        actions.add(new MeetingAction());
        customization.actions = actions;
        return customization;
    }

    /**
     * Opens the chat with the account at its newest messages.
     */
    public static void startP2PSession(Context context, String account) {
        startP2PSession(context, account, null, false);
    }

    /**
     * Opens the chat with the account; with locate, the list opens at the anchor message (as a
     * search result is shown), otherwise at the newest messages. Each chat screen gets its own
     * customization, since the actions are bound to the screen that shows them.
     */
    public static void startP2PSession(Context context, String account, IMMessage anchor, boolean locate) {
        NimUIKit.startP2PSession(context, account, getP2pCustomization(), locate ? anchor : null);
    }

    /**
     * Opens the team's chat at its newest messages.
     */
    public static void startTeamSession(Context context, String teamId) {
        startTeamSession(context, teamId, null, false);
    }

    /**
     * Opens the team's chat; with locate, the list opens at the anchor message, otherwise at the
     * newest messages.
     */
    public static void startTeamSession(Context context, String teamId, IMMessage anchor, boolean locate) {
        NimUIKit.startTeamSession(context, teamId, getTeamCustomization(), locate ? anchor : null);
    }
}
