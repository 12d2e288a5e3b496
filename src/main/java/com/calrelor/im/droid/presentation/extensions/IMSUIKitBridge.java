/*
 * Connects the NIM UIKit chat screens to the app's own features. It answers the kit's callbacks in
 * three ways: it opens React Native pages through RnActivity with nested Bundles, it runs server
 * tasks through UseCaseHandler, and it pushes change events through IMDReactBridgeEvent. The input
 * and session bridges handed over by the kit are kept in fields. Async callbacks and menus use
 * them later to send, delete, forward, pin or remove. Outgoing text is checked for knowledge-base
 * links, URLs and file links, and a task callback then decides whether the original text is sent
 * or deleted. Forward flows register a receiver for the contact picker's broadcast before starting
 * the picker.
 */
package com.calrelor.im.droid.presentation.extensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.data.repository.LanguageUtil;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CollectionTask;
import com.calrelor.im.droid.domian.interactor.KMSLinkTask;
import com.calrelor.im.droid.domian.interactor.MemberIdsTask;
import com.calrelor.im.droid.domian.interactor.PinInfoTask;
import com.calrelor.im.droid.domian.interactor.PinTask;
import com.calrelor.im.droid.domian.interactor.UnPinTask;
import com.calrelor.im.droid.domian.interactor.UrlTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.extensions.enums.LongPress;
import com.calrelor.im.droid.presentation.extensions.widget.LongPressPop;
import com.calrelor.im.droid.presentation.helper.IMHelper;
import com.calrelor.im.droid.presentation.main.model.TopSessionModel;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.calrelor.im.droid.presentation.utilities.NIMHelper;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.demo.session.extension.KMSLinkAttachment;
import com.netease.nim.demo.session.extension.MergeAttachment;
import com.netease.nim.demo.session.extension.ReplyAttachment;
import com.netease.nim.demo.session.extension.ShareAttachment;
import com.netease.nim.demo.session.extension.ShareFileAttachment;
import com.netease.nim.demo.session.extension.TeamMeetingAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.MsgSelectActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.MultiRetweetMsgCreatorFactory;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMSUIKitBridge implements NimUIKit.NimUIKitBridge {
    /**
     * Set through setInputBrdge and read by the task callbacks and the long-press menu at the
     * moment they run, so a bridge replaced in between is the one used. While it is null those
     * callbacks skip sending, deleting or forwarding.
     */
    private NimUIKit.NimInputBridge inputBridge;
    /**
     * Set through setSessionBrdge. getSessionMsgMenu shows nothing until it is set, because its
     * delete item calls delSession on it.
     */
    private NimUIKit.NimSessionBridge sessionBridge;
    /**
     * 接收rn选择转发联系人之后的回调
     */
    private BroadcastReceiver broad_choose_action;
    /**
     * 当前转发选择对应的回调
     */
    private BroadcastReceiver forwardReceiver;

    /**
     * An account is a bot when its NimUserInfo extension map contains an "isBot" key. Only the
     * key's presence counts, so even a stored value of false yields true. An account with no
     * cached user info counts as not a bot. The cast assumes the provider hands back NimUserInfo
     * instances.
     */
    private boolean isBot(String account) {
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo == null) {
            return false;
        }
        Map<String, Object> extensionMap = ((NimUserInfo) userInfo).getExtensionMap();
        if (extensionMap != null && extensionMap.containsKey("isBot")) {
            return true;
        }
        return false;
    }

    @Override
    public void getGroupChatSetting(Context context, Team team) {
        // Opens the group settings page, titled with the localized groupSetting string. The team's
        // fields travel in the bundle built by getGroupBundle.
        RnActivity.start(context, getGroupBundle(team, context.getResources().getString(R.string.groupSetting)));
    }


    @Override
    public void getUserCard(Context context, String account) {
        // Only a role whose personal-card permission is Access may open a card. Any other
        // permission returns at once with no feedback to the user.
        if (Source.imdRepository.getUserRole().personalCard() != UserRole.PermissionType.Access) {
            return;
        }
        // Bots never get a card page. getUserBundle returns null for an account with no cached
        // info, and then no page opens either.
        if (!isBot(account)) {
            Bundle userBundle = getUserBundle(IMDReactBridgeEntryPoint.MemberCard, true, account, context.getResources().getString(R.string.membarCard));
            if (userBundle != null) {
                RnActivity.start(context, userBundle);
            }
        }
    }

    @Override
    public void getUserInfo(Context context, String account) {
        // Same flow as getUserCard but without the role check. It opens the PersonnelChat entry
        // point with isSelf false, where the card passes true.
        if (!isBot(account)) {
            Bundle userBundle = getUserBundle(IMDReactBridgeEntryPoint.PersonnelChat, false, account, context.getResources().getString(R.string.persionnalChat));
            if (userBundle != null) {
                RnActivity.start(context, userBundle);
            }
        }
    }

    /**
     * Turns announcement HTML into plain text in two passes. The first replaces exactly "<br/>",
     * in any letter case, with a line break. The second deletes every remaining tag. Example:
     * "a<br/>b<p>c</p>" becomes a, a line break, then bc. A "<br>" or "<br />" does not match the
     * first pattern, so the second removes it without leaving a line break.
     */
    private String getHTMLStr(String htmlStr) {
        Pattern p_br;
        Matcher m_br;
        Pattern p_html;
        Matcher m_html;
        //换行标签替换为换行符
        String regEx_br = "<br/>";
        p_br = Pattern.compile(regEx_br, Pattern.CASE_INSENSITIVE);
        m_br = p_br.matcher(htmlStr);
        htmlStr = m_br.replaceAll("\n");

        //定义HTML标签的正则表达式
        String regEx_html = "<[^>]+>";
        p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); //过滤html标签

        return htmlStr;//返回文本字符串
    }

    /**
     * Builds the two-level bundle the group settings page reads. The outer bundle comes from the
     * GroupSetting entry point and carries navigationTitle and groupType. Its "data" child holds
     * the team's own fields, with both avatar keys set to the same team icon.
     */
    private Bundle getGroupBundle(Team team, String navigationTitle) {
        Bundle bundle = IMDReactBridgeEntryPoint.GroupSetting.getBundle(false);
        bundle.putString("navigationTitle", navigationTitle);

        Bundle bundle1 = new Bundle();
        bundle1.putString("owner", team.getCreator());
        bundle1.putString("teamId", team.getId());
        bundle1.putString("teamName", team.getName());
        bundle1.putString("avatarUrl", team.getIcon());
        bundle1.putString("thumbAvatarUrl", team.getIcon());
        bundle1.putString("intro", team.getIntroduce());
        // A null announcement is skipped. If conversion throws, the empty catch just leaves the
        // announcement key out instead of failing the page.
        try {
            if (team.getAnnouncement() != null) {
                bundle1.putString("announcement", getHTMLStr(team.getAnnouncement()));
            }
        } catch (Exception e) {

        }
        bundle1.putString("serverCustomInfo", team.getExtServer());
        bundle1.putString("clientCustomInfo", team.getExtension());
        bundle1.putInt("memberNumber", team.getMemberCount());
        // level is always the constant 200, not a property read from the team.
        bundle1.putInt("level", 200);
        bundle1.putLong("createTime", team.getCreateTime());
        // True only for TeamMessageNotifyTypeEnum.All; every other notify type maps to false.
        bundle1.putBoolean("notifyStateForNewMsg", team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.All);

        // isTop needs a recent contact. When the team has no recent session, isTop is false
        // without asking IMHelper. Only the contact id is set on the model here, and its session
        // type stays unset.
        RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(team.getId(), SessionTypeEnum.Team);
        TopSessionModel topSessionModel = new TopSessionModel();
        if (recentContact != null) {
            topSessionModel.setImAccid(recentContact.getContactId());
        }
        bundle1.putBoolean("isTop", recentContact != null && IMHelper.isTopSession(topSessionModel));

        // groupType comes from the "type" key of the team's server extension JSON. Example: an
        // extension of {"type":2} gives groupType 2. When parsing yields null or the key is
        // absent, groupType is 0.
        JSONObject json = JSONObject.parseObject(team.getExtServer());
        if (json != null && json.containsKey("type")) {
            int type = json.getInteger("type");
            bundle.putInt("groupType", type);
        } else {
            bundle.putInt("groupType", 0);
        }

        bundle.putBundle("data", bundle1);
        return bundle;
    }

    /**
     * Builds a three-level bundle for user pages. The outer level is the entry-point bundle plus
     * navigationTitle. Its "data" holds "user" and "isTop", and "user" holds the account fields
     * plus a "userInfo" child with profile fields. Returns null when the provider has no info for
     * the account, and both callers then skip opening a page.
     */
    private Bundle getUserBundle(IMDReactBridgeEntryPoint point, boolean isSelf, String account, String navigationTitle) {
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        NimUserInfo user = (NimUserInfo) userInfo;
        if (user == null) {
            return null;
        }

        Bundle bundle = point.getBundle(isSelf);
        bundle.putString("navigationTitle", navigationTitle);

        Bundle bundle2 = new Bundle();
        bundle2.putString("userId", user.getAccount());
        bundle2.putString("alias", user.getSignature());
        bundle2.putString("ext", user.getExtension());
        bundle2.putString("serverExt", user.getExtension());
        // Carries the friend-service setting for whether new messages from this account raise a
        // notification.
        bundle2.putBoolean("notifyForNewMsg", NIMClient.getService(FriendService.class).isNeedMessageNotify(account));


        Bundle bundle3 = new Bundle();
        bundle3.putString("nickName", user.getName());
        bundle3.putString("avatarUrl", user.getAvatar());
        bundle3.putInt("gender", user.getGenderEnum().getValue());
        bundle3.putString("email", user.getEmail());
        bundle3.putString("birth", user.getBirthday());
        bundle3.putString("mobile", user.getMobile());
        bundle3.putString("ext", user.getExtension());
        bundle2.putBundle("userInfo", bundle3);


        Bundle bundle4 = new Bundle();
        bundle4.putBundle("user", bundle2);
        // Any exception while working out the top flag is swallowed. isTop is then simply missing
        // from the data bundle, and the page still opens.
        try {
            RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(user.getAccount(), SessionTypeEnum.P2P);
            TopSessionModel topSessionModel = new TopSessionModel();
            if (recentContact != null) {
                topSessionModel.setImAccid(recentContact.getContactId());
            }
            bundle4.putBoolean("isTop", recentContact != null && IMHelper.isTopSession(topSessionModel));
        } catch (Exception e) {

        }

        bundle.putBundle("data", bundle4);
        return bundle;
    }


    @Override
    public void getTeamUpdate(List<Team> team) {
        // Sends one update event per team, in list order; an empty list sends none.
        for (Team team1 : team) {
            IMDReactBridgeEvent.onTeamUpdate(team1.getId());
        }
    }

    @Override
    public void getTeamMemberUpdate(List<TeamMember> teamMember) {
        // Reports only the first member's team id, once per batch, so a batch is treated as
        // belonging to a single team. An empty list sends nothing.
        if (teamMember.size() > 0) {
            IMDReactBridgeEvent.onTeamMemberUpdate(teamMember.get(0).getTid());
        }
    }

    @Override
    public void getNimUserInfoUpdate(List<NimUserInfo> nimUserInfo) {
        // Only changes to the logged-in user's own info reach React Native. The current account's
        // info is looked up again for each entry, so a list holding that account twice fires both
        // events twice.
        if (nimUserInfo != null) {
            for (NimUserInfo user : nimUserInfo) {
                UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
                if (userInfo != null && user.getAccount().equals(userInfo.getAccount())) {
                    IMDReactBridgeEvent.onEventMyInfoChanged(user.getAvatar(), user.getExtension(), user.getName());
                    IMDReactBridgeEvent.updateDonotDisturbTime();
                }
            }
        }
    }

    @Override
    public void getMessageUnPin(IMMessage message) {
        // Unpin identifies the message by its server id, passed as a string. teamId is the session
        // id for team sessions and an empty string otherwise, so for a team message both id
        // arguments are the same. Success shows the unpin toast; failure shows only a debug toast.
        long msgId = message.getServerId();
        String teamId = "";
        if (message.getSessionType() == SessionTypeEnum.Team) {
            teamId = message.getSessionId();
        }
        UseCaseHandler.getInstance().execute(new UnPinTask(), UseCaseRequestFactory.buildUnPinRequest(teamId, message.getSessionId(), String.valueOf(msgId)), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                AndroidKit.toast(AndroidKit.getString(R.string.unpin_success));
            }

            @Override
            public void onError(String message) {
                AndroidKit.debugToast(message);
            }
        });

    }

    @Override
    public void getMessagePin(IMMessage message) {
        // Uses the same team-id rule as getMessageUnPin. The pin request also carries the sender,
        // the send time and the converted message, and it keeps the server id as a long.
        long msgId = message.getServerId();
        String teamId = "";
        if (message.getSessionType() == SessionTypeEnum.Team) {
            teamId = message.getSessionId();
        }
        UseCaseHandler.getInstance().execute(new PinTask(), UseCaseRequestFactory.buildPinRequest(message.getFromAccount(), message.getSessionId(),
                teamId, msgId, message.getTime(), MsgConvertHelper.ConvertNimMsg(message)), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                Toast.makeText(NimUIKit.getContext(), AndroidKit.getString(R.string.toast_pin_msg_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                AndroidKit.toast(message);
            }
        });
        // Runs right after the request is handed to UseCaseHandler, regardless of whether the pin
        // later succeeds or fails.
        MsgConvertHelper.ConvertTextMsg(message);
    }

    @Override
    public void getMessageCollection(IMMessage message) {
        // fromType holds the team id for team messages and an empty string otherwise. The session
        // id of a P2P message is not part of the request.
        SessionTypeEnum sessionTypeEnum = message.getSessionType();
        String fromId = message.getFromAccount();
        String fromType = "";
        if (sessionTypeEnum == SessionTypeEnum.Team) {
            fromType = message.getSessionId();
        }
        UseCaseHandler.getInstance().execute(new CollectionTask(), UseCaseRequestFactory.buildCollectionRequest(message.getFromAccount(), fromType, message.getServerId(),
                MsgConvertHelper.ConvertNimMsg(message)), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                Toast.makeText(NimUIKit.getContext(), AndroidKit.getString(R.string.toast_collect_msg_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                AndroidKit.toast(message);
            }
        });
        // As in getMessagePin, this conversion runs after the request is handed over, whatever the
        // task's result.
        MsgConvertHelper.ConvertTextMsg(message);
    }

    @Override
    public boolean getKMSLink(IMMessage textMessage, String anotherAccount, String sessionId, SessionTypeEnum sessionTypeEnum) {
        // Returns whether IMDHelper treats the text as a knowledge-base link, before the lookup
        // task finishes. On success a custom link message is sent in place of the text. Only the
        // error path sends the original text itself.
        String content = textMessage.getContent();
        if (TextUtils.isEmpty(content)) return false;
        boolean isLink = IMDHelper.isKMSLink(content);
        if (isLink) {
            boolean isPublish = false;
            String id = null, shortUrl = null;
            // Links containing "publish" are looked up by id, the last "/" segment; all others by
            // shortUrl, the last "=" segment. Example: a link ending in /publish/abc12 gives id
            // abc12 and a null shortUrl. One ending in ?s=xyz gives shortUrl xyz and a null id.
            // split drops trailing empty segments, so a trailing slash yields the segment before
            // it.
            if (content.contains("publish")) {
                isPublish = true;
                String[] strings = content.split("/");
                if (strings.length > 0) {
                    id = strings[strings.length - 1];
                }
            } else {
                String[] strings = content.split("=");
                if (strings.length > 0) {
                    shortUrl = strings[strings.length - 1];
                }
            }
            // Copied into a final local so the anonymous callback below can capture it.
            boolean finalIsPublish = isPublish;
            UseCaseHandler.getInstance().execute(new KMSLinkTask(), UseCaseRequestFactory.buildKMSLinkMsgInfoRequest(id, shortUrl), new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                @Override
                public void onSuccess(UseCaseResponse<JSONObject> response) {
                    if (inputBridge != null) {
                        // If the response map is null, nothing is sent at all: neither the link
                        // message nor the original text.
                        if (response.getData().getInnerMap() != null) {
                            MsgAttachment msg = MsgCreateHelper.createKMSLinkMsgAttachment(textMessage, response.getData().getInnerMap(), finalIsPublish);
                            IMMessage kmsMessage = MessageBuilder.createCustomMessage(sessionId, sessionTypeEnum, msg);
                            inputBridge.sendMsg(kmsMessage);
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    AndroidKit.debugToast(message);
                    if (inputBridge != null) {
                        inputBridge.sendMsg(textMessage);
                    }
                }
            });

        }
        return isLink;
    }


    /**
     * getURLRegex and getIPRegex pass IMDHelper's patterns on unchanged. setTextViewAutoLink
     * compiles the same patterns to add links.
     */
    @Override
    public String getURLRegex() {
        return IMDHelper.getURLRegex();
    }


    @Override
    public String getIPRegex() {
        return IMDHelper.getIPRegex();
    }

    @Override
    public boolean getUrl(IMMessage textMessage, String anotherAccount, String sessionId, int msgType) {
        // Returns whether IMDHelper.isURL matched, before UrlTask completes. The task receives the
        // raw content together with the peer, the session and the message type. On success and on
        // error alike, the original text message is then deleted through inputBridge.
        String content = textMessage.getContent();
        if (TextUtils.isEmpty(content)) return false;
        boolean isUrl = IMDHelper.isURL(content);

        if (isUrl) {
            UseCaseHandler.getInstance().execute(new UrlTask(), UseCaseRequestFactory.buildUrlRequest(anotherAccount, sessionId, msgType, content), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                @Override
                public void onSuccess(UseCaseResponse<Boolean> response) {
                    if (inputBridge != null) {
                        inputBridge.delMsg(textMessage);
                    }
                }

                @Override
                public void onError(String message) {
                    AndroidKit.debugToast(message);
                    if (inputBridge != null) {
                        inputBridge.delMsg(textMessage);
                    }
                }
            });
        }
        return isUrl;
    }

    @Override
    public boolean getFileLink(IMMessage textMessage, String anotherAccount, String sessionId, int msgType) {

        // Works like getUrl for file links, but also sends the file key, which is the last "="
        // segment. Example: content ending in ?short=K9 yields fileKey K9, and content without any
        // "=" yields the whole content. Success does nothing further; only an error sends the
        // original text through inputBridge.
        String content = textMessage.getContent();
        if (TextUtils.isEmpty(content)) return false;
        boolean isLink = IMDHelper.isFileLink(content);
        if (isLink) {
            String[] strings = content.split("=");
            String fileKey = strings[strings.length - 1];
            UseCaseHandler.getInstance().execute(new UrlTask(), UseCaseRequestFactory.buildFileUrlRequest(anotherAccount, sessionId, msgType, content, fileKey), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                @Override
                public void onSuccess(UseCaseResponse<Boolean> response) {

                }

                @Override
                public void onError(String message) {
                    if (inputBridge != null) {
                        inputBridge.sendMsg(textMessage);
                    }
                }
            });

        }

        return isLink;
    }


    @Override
    public boolean openFileLink(String url, Context context) {
        boolean isFileLink = IMDHelper.isFileLink(url);
        if (isFileLink) {
            String[] strings = url.split("short=");
            String fileKey = strings[strings.length - 1];
            if (fileKey != null) {
                IMDHelper.OpenSpaceFile(context, "calrelor.doc", fileKey);
            } else {
                return false;
            }
        }
        return isFileLink;
    }

    /**
     * Hands the kit's input bridge to this object. A later call replaces it for every callback
     * that has not yet run.
     */
    @Override
    public void setInputBrdge(NimUIKit.NimInputBridge bridge) {
        this.inputBridge = bridge;
    }

    @Override
    public InvocationFuture<Void> sendMessageAllForOne(IMMessage message, boolean resend) {
        return NIMHelper.sendMessage(message, resend);
    }

    @Override
    public NimUIKit.NimInputBridge getInputBrdge() {
        return this.inputBridge;
    }

    @Override
    public void setSessionBrdge(NimUIKit.NimSessionBridge sessionBridge) {
        this.sessionBridge = sessionBridge;
    }

    @Override
    public MsgAttachment getReplyMsgAttachment(IMMessage message, String content, String extData) {
        return MsgCreateHelper.createReplyMsgAttachment(message, content, extData);
    }

    @Override
    public MsgAttachment getMergeMsgAttachment(List<IMMessage> messages, String account, SessionTypeEnum sessionType) {
        // Builds a merged-forward attachment from two parallel lists kept in the order of
        // messages. reqMsgs holds server references used to fetch each message. msgSimpleList
        // holds one preview line per message.
        List<Map<String, Object>> reqMsgs = new ArrayList<>();
        for (IMMessage message : messages) {
            Map<String, Object> data = new HashMap<>();
            // For an incoming P2P message the session id is the sender, so "to" is rewritten to
            // the current account to name the receiver. Example: B sends to A while A is logged
            // in; sessionId is B and the sender differs from A, so "to" becomes A. Outgoing P2P
            // messages and all team messages keep their session id.
            String sessionId = message.getSessionId();
            if (!message.getFromAccount().equals(NimUIKit.getAccount())
                    && message.getSessionType() == SessionTypeEnum.P2P) {
                sessionId = NimUIKit.getAccount();
            }
            data.put("to", sessionId);
            data.put("scene", message.getSessionType() == SessionTypeEnum.P2P ? "p2p" : "team");
            data.put("idServer", String.valueOf(message.getServerId()));
            data.put("from", message.getFromAccount());
            data.put("time", message.getTime());
            reqMsgs.add(data);
        }
        List<Map<String, Object>> msgSimpleList = new ArrayList<>();
        for (IMMessage message : messages) {
            Map<String, Object> data = new HashMap<>();
            // Each preview line is the sender's nickname, a colon, then the converted content. The
            // localized msg_unknowns string is handed to the converter along with the message.
            String unknowns = AndroidKit.getString(R.string.msg_unknowns);
            String msgContent = MsgConvertHelper.ConvertReplyMsgContent(message, unknowns);
            data.put("id", message.getUuid());
            data.put("text", message.getFromNick() + ":" + msgContent);
            msgSimpleList.add(data);
        }
        Map<String, Object> extMap = new HashMap<>();

        // id 1 and type 1051 are written into the attachment JSON as fixed values. 1051 is also
        // one of the custom types that prepareDialogItems gives the forward, pin and collection
        // items.
        extMap.put("id", 1);
        extMap.put("type", 1051);
        extMap.put("pushContent", AndroidKit.getString(R.string.merge_forward_msg));
        String recordFromName = "";
        // The title names the P2P peer by display name. Every other session type uses the
        // localized group chat label.
        if (sessionType == SessionTypeEnum.P2P) {
            recordFromName = AndroidKit.getString(R.string.merge_msg_title, NimUIKit.getUserInfoProvider().getUserInfo(account).getName());
        } else {
            recordFromName = AndroidKit.getString(R.string.merge_msg_title, AndroidKit.getString(R.string.group_chat));
        }
        extMap.put("recordFromName", recordFromName);
        extMap.put("reqMsgs", reqMsgs);
        extMap.put("msgSimpleList", msgSimpleList);
        MergeAttachment attachment = new MergeAttachment();
        // The attachment is filled from the assembled map through fromJson rather than through
        // setters.
        attachment.fromJson(new JSONObject(extMap));
        return attachment;
    }


    @Override
    public void showLongClickAction(View view, View viewHolderView, View parent, IMMessage item) {
        // The menu waits for the server to say whether the message is pinned, so it can offer Pin
        // or UnPin. If that query fails, only a debug toast appears and no menu opens.
        UseCaseHandler.getInstance().execute(new PinInfoTask(), UseCaseRequestFactory.buildIsPinRequest(item.getServerId()), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                boolean isPin = response.getData();
                List<LongPress> lps = prepareDialogItems(item, isPin);
                // prepareDialogItems returns fixed-size lists from Arrays.asList, so the items are
                // copied into an ArrayList first. Removing Withdraw through the iterator on the
                // original list would throw UnsupportedOperationException.
                List<LongPress> listdatas = new ArrayList<>(lps);
                String teamId = item.getSessionId();
                boolean isManager = false;
                // Only the Owner member type counts. For P2P messages isManager stays false, so
                // incoming P2P messages also lose Withdraw.
                if (item.getSessionType() == SessionTypeEnum.Team) {
                    String account = DemoCache.getAccount();
                    if (teamId != null && account != null) {
                        isManager = NIMSDK.getTeamService().queryTeamMemberBlock(teamId, account).getType() == TeamMemberType.Owner;
                    }
                }
                // 群主可以撤回他人的消息，其他人只能撤回自己发出的消息
                if (!isManager && item.getDirect() == MsgDirectionEnum.In) {
                    Iterator<LongPress> iterator = listdatas.iterator();
                    while (iterator.hasNext()) {
                        LongPress press = iterator.next();
                        if (LongPress.Withdraw == press) {
                            iterator.remove();
                        }
                    }
                }
                LongPressPop longPressPop = new LongPressPop(viewHolderView.getContext(), listdatas);
                // The popup is dismissed before the action runs, and the action receives the
                // original message object.
                longPressPop.setOnItemClickListener(item_press -> {
                    longPressPop.dismiss();
                    longPressMessage(item, item_press);
                });
                longPressPop.showPopupWindow(viewHolderView, parent);
            }

            @Override
            public void onError(String message) {
                AndroidKit.debugToast(message);
            }
        });

    }

    /**
     * Opens the contact picker for a single-message forward and waits for its choice on the
     * BROADCAST_CHOSE_ACTION_BroadcastService broadcast. The receiver is registered before the
     * picker starts, so the reply cannot arrive before anyone listens. RECEIVER_NOT_EXPORTED
     * limits delivery to broadcasts sent from inside the app.
     */
    @Override
    public void getForwardMsgMenu(Context context, IMMessage item) {

        //注册
        ContextCompat.registerReceiver(context, forwardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                // Each call replaces forwardReceiver. An older receiver that is still registered
                // therefore sees it is stale, unregisters itself and ignores the broadcast, so
                // only the latest call forwards.
                if (this != forwardReceiver) {
                    // Unregistering uses the outer context, which is the one the receiver was
                    // registered on, not the context passed to onReceive.
                    context.unregisterReceiver(this);
                    return;
                }
                String[] groupids = intent.getStringArrayExtra("BROADCAST_CONTACT_GROUPS");
                String[] userids = intent.getStringArrayExtra("BROADCAST_CONTACT_MEMBERS");
                // Both id arrays go to forwardMsgTo exactly as the picker sent them. The receiver
                // then unregisters, so one picker result forwards only once.
                inputBridge.forwardMsgTo(context1, item, userids, groupids);
                context.unregisterReceiver(this);
            }
        }, new IntentFilter("BROADCAST_CHOSE_ACTION_BroadcastService"), ContextCompat.RECEIVER_NOT_EXPORTED);

        RnActivity.startChooseContact(context);
    }

    @Override
    public void setWatermark(AppCompatActivity activity) {
        // Watermark is reached through getInstance, and the same shared object draws on each
        // activity passed in.
        Watermark.getInstance().show(activity);
    }

    @Override
    public Context getNewBaseContext(Context context) {
        // Wraps the context so resources resolve in the language stored in the repository rather
        // than the device language.
        return LanguageUtil.attachBaseContext(context, Source.imdRepository.getLanguageType().getLanguage());
    }

    @Override
    public String getStringWithId(int id) {
        return AndroidKit.getString(id);
    }

    @Override
    public String getAppLanguateAPIParams() {
        return Source.imdRepository.getLanguageAPIParam();
    }

    @Override
    public void textMessageExtActionClicked(Context context, Map<String, Object> params) {
        // Only the "goToTab" action is handled, opening the Task entry point with an empty data
        // bundle. A missing key, a null action or any other action does nothing.
        if (params.containsKey("action")) {
            String action = (String) params.get("action");
            if (action != null && action.equals("goToTab")) {
                Bundle bundle = IMDReactBridgeEntryPoint.Task.getBundle();
                Bundle dataBundle = new Bundle();
                bundle.putBundle("data", dataBundle);
                if (bundle != null) {
                    RnActivity.start(context, bundle);
                }
            }
        }

    }


    @Override
    public void messageToTask(Context context, IMMessage message) {
        // Image and video messages go through their file attachment, and text uses the message
        // body as the task name. Custom messages are mapped by attachment type. Every other
        // message type is ignored.
        MsgTypeEnum msgType = message.getMsgType();
        switch (msgType) {
            case image:
            case video:
                attachmentToTaskWithMessage(context, message);
                break;
            case text:
                pushTaskCreatePage(context, message, message.getContent(), new ArrayList<Bundle>());
                break;
            case custom:
                customMessageToTask(context, message);
                break;
        }
    }

    /**
     * Progress indicator shared with the download callbacks of attachmentToTaskWithMessage. Each
     * download replaces it with a new instance.
     */
    SVProgressHUD svProgressHUD;

    /**
     * When the attachment file is already on disk, its path goes to the task page as a single
     * related file. Otherwise the file is downloaded to getPathForSave, and the method calls
     * itself again. The retry takes the first branch only once getPath reports a non-empty path. A
     * failed download just hides the indicator, and no task page opens.
     */
    private void attachmentToTaskWithMessage(Context context, IMMessage message) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String localPath = attachment.getPath();
        if (!TextUtils.isEmpty(localPath)) {
            ArrayList<Bundle> bundleArrayList = new ArrayList<Bundle>();
            Bundle bundle = new Bundle();
            bundle.putString("relationFilePath", localPath);
            bundle.putString("relationFileId", "");
            // Name and extension are joined with a dot: a file named report with extension pdf
            // becomes report.pdf. fileName repeats that same value.
            bundle.putString("relationFileName", attachment.getFileName() + "." + attachment.getExtension());
            bundle.putString("fileName", bundle.getString("relationFileName"));
            bundle.putString("fileType", attachment.getExtension());
            // relationFileType is 1 for image attachments and 2 for every other file attachment,
            // such as video.
            bundle.putInt("relationFileType", attachment instanceof ImageAttachment ? 1 : 2);
            bundleArrayList.add(bundle);
            pushTaskCreatePage(context, message, "", bundleArrayList);
        } else {
            svProgressHUD = new SVProgressHUD(context);
            FileTransferUtil.downloadToPath(attachment.getUrl(), attachment.getPathForSave(), new FileTransferUtil.IMDTransferListener() {
                @Override
                public void onSuccess(File file, OssConfig ossConfig) {
                    svProgressHUD.dismiss();
                    attachmentToTaskWithMessage(context, message);
                }

                @Override
                public void onProgressChanged(float progress) {
                    // The same status text is shown again on each progress callback; the progress
                    // value itself is not displayed.
                    svProgressHUD.showWithStatus(context.getString(R.string.please_wait));
                }

                @Override
                public void onError(String message) {
                    svProgressHUD.dismiss();
                }
            });
        }
    }

    /**
     * Shared files become a related file of type 20 and knowledge-base links one of type 30, each
     * with empty task text. A reply attachment gives its text as the task name, and a share
     * attachment gives its url. Any other attachment opens the page with empty text and no files.
     */
    private void customMessageToTask(Context context, IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        String attachmentContent = "";
        ArrayList<Bundle> bundleArrayList = new ArrayList<Bundle>();
        if (attachment instanceof ShareFileAttachment) {
            ShareFileAttachment shareFile = (ShareFileAttachment) attachment;
            Bundle bundle = new Bundle();
            bundle.putString("relationFileId", shareFile.getFileId());
            bundle.putString("relationFileName", shareFile.getFileName());
            bundle.putInt("relationFileType", 20);
            bundleArrayList.add(bundle);
        } else if (attachment instanceof KMSLinkAttachment) {
            KMSLinkAttachment linkAttachment = (KMSLinkAttachment) attachment;
            Bundle bundle = new Bundle();
            bundle.putString("relationFileId", linkAttachment.getKnowledgeBaseId());
            bundle.putString("relationFileName", linkAttachment.getKnowledgeBaseName());
            bundle.putInt("relationFileType", 30);
            bundleArrayList.add(bundle);
        } else if (attachment instanceof ReplyAttachment) {
            attachmentContent = ((ReplyAttachment) attachment).getContent();
        } else if (attachment instanceof ShareAttachment) {
            attachmentContent = ((ShareAttachment) attachment).getUrl();
        }
        pushTaskCreatePage(context, message, attachmentContent, bundleArrayList);
    }


    /**
     * Resolves fromId before the page opens. In a team session it is the team id, and the page
     * opens at once. Otherwise the sender's account goes to MemberIdsTask, which answers with JSON
     * strings. fromId takes teamMemberId from the last of them, or stays empty if none came back.
     * If the lookup fails, a toast appears and no page opens.
     */
    private void pushTaskCreatePage(Context context, IMMessage message, String contentToTask, ArrayList<Bundle> relationFiles) {
        if (SessionTypeEnum.Team == message.getSessionType()) {
            pushTaskCreatePage(context, message, contentToTask, relationFiles, message.getSessionId());
        } else {
            ArrayList<String> accids = new ArrayList<>();
            accids.add(message.getFromAccount());
            UseCaseHandler.getInstance().execute(new MemberIdsTask(), UseCaseRequestFactory.buildGetMemberIdsRequest(accids), new UseCase.UseCaseCallback<UseCaseResponse<ArrayList<String>>>() {
                @Override
                public void onSuccess(UseCaseResponse<ArrayList<String>> data) {
                    String formId = "";
                    for (String str : data.getData()) {
                        JSONObject jsonObject = (JSONObject) JSONObject.parse(str);
                        Bundle mBundle = new Bundle();
                        formId = jsonObject.getString("teamMemberId");
                    }
                    pushTaskCreatePage(context, message, contentToTask, relationFiles, formId);
                }

                @Override
                public void onError(String message) {
                    AndroidKit.toast(AndroidKit.getString(R.string.toast_get_data_fail));
                }
            });
        }
    }

    private void pushTaskCreatePage(Context context, IMMessage message, String contentToTask, ArrayList<Bundle> relationFiles, String formId) {
        Bundle taskBundle = IMDReactBridgeEntryPoint.Task_Create.getBundle();
        Bundle dataBundle = new Bundle();
        // For an incoming P2P message the displayed name is the sender's. Otherwise the session id
        // is used, which is the peer for outgoing P2P messages and the team id for team messages.
        String toAccount = SessionTypeEnum.P2P == message.getSessionType()
                && MsgDirectionEnum.In == message.getDirect() ? message.getFromAccount() : message.getSessionId();
        dataBundle.putString("toTaskName", contentToTask);
        dataBundle.putString("fromId", formId);
        dataBundle.putString("fromName", UserInfoHelper.getUserTitleName(toAccount, message.getSessionType()));
        // fromType is the fixed value 4 for every task created from a chat message. Text messages
        // pass an empty attachment list.
        dataBundle.putInt("fromType", 4);
        dataBundle.putParcelableArrayList("toAttachments", relationFiles);
        taskBundle.putBundle("data", dataBundle);
        if (taskBundle != null) {
            RnActivity.start(context, taskBundle);
        }
    }

    @Override
    public void setTextViewAutoLink(TextView view) {
        // Link spans only react to taps when the view uses LinkMovementMethod.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        String iPRegex = getIPRegex();
        String uRLRegex = getURLRegex();
        Pattern ipPattern = Pattern.compile(iPRegex);
        Pattern uPattern = Pattern.compile(uRLRegex);
        LinkifyCompat.addLinks(view, ipPattern, "http://", new String[]{"https://"}, null, null);
        LinkifyCompat.addLinks(view, uPattern, "http://", new String[]{"https://"}, null, null);
    }

    @Override
    public String getReplyMsgServerID(IMMessage message) {
        // Reads replyMsg.idServer from the attachment's data JSON. Non-custom messages and custom
        // messages without a ReplyAttachment return null. So does any failure along the way, such
        // as missing data or a missing replyMsg, because the Throwable is caught and ignored.
        if (message.getMsgType() == MsgTypeEnum.custom) {
            MsgAttachment attachment = message.getAttachment();
            if (attachment instanceof ReplyAttachment) {
                try {
                    ReplyAttachment replyAttachment = (ReplyAttachment) attachment;
                    JSONObject data = replyAttachment.getData();
                    JSONObject replyMsg = data.getJSONObject("replyMsg");
                    return replyMsg.getString("idServer");
                } catch (Throwable ignored) {

                }
            }
        }
        return null;
    }

    @Override
    public MsgAttachment setMeetingEnd(MsgAttachment msgAttachment) {
        // Marks a meeting attachment as ended in place and returns the same object. Any other
        // attachment is returned unchanged.
        if (msgAttachment instanceof TeamMeetingAttachment) {
            TeamMeetingAttachment teamMeetingAttachment = (TeamMeetingAttachment) msgAttachment;
            teamMeetingAttachment.setEnd(true);
        }
        return msgAttachment;
    }

    /**
     * Starts the contact picker for multi-select forwarding after registering a receiver for its
     * choice. Unlike getForwardMsgMenu, this receiver stays registered after a result arrives.
     * send unregisters it when the user confirms, cancels or backs out. context must be an
     * Activity, because send casts it to set the result and finish.
     */
    @Override
    public void startChoosePageForSelect(Context context, List msgs, String[] uuids, int multipleOpt) {
        //注册
        ContextCompat.registerReceiver(context, broad_choose_action = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                // A receiver left from an earlier call unregisters itself and does nothing, so
                // only the newest choice reaches send.
                if (this != broad_choose_action) {
                    context.unregisterReceiver(this);
                    return;
                }
                String[] groupids = intent.getStringArrayExtra("BROADCAST_CONTACT_GROUPS");
                String[] userids = intent.getStringArrayExtra("BROADCAST_CONTACT_MEMBERS");
                send(context, msgs, uuids, multipleOpt, userids, groupids);
            }
        }, new IntentFilter("BROADCAST_CHOSE_ACTION_BroadcastService"), ContextCompat.RECEIVER_NOT_EXPORTED);
        RnActivity.startChooseContact(context);
    }

    /**
     * Asks for confirmation before forwarding, and every way out finishes the activity. Confirm
     * sets RESULT_OK once the merged message is built. The negative button and the back key both
     * set RESULT_CANCELED. Each path first unregisters the current picker receiver when one is
     * set.
     */
    private void send(Context context, List msgs, String[] uuids, int multipleOpt, String[] userids, String[] groupids) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.tips)
                .setMessage(AndroidKit.getString(R.string.confirm_forwarded)+"?")
                .setPositiveButton(AndroidKit.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the forwarded message from the items MessageHelper reports as
                        // checked within msgs. The activity result is set only when the creator
                        // calls onFinished.
                        MultiRetweetMsgCreatorFactory.createMsg(MessageHelper.getInstance().getCheckedItems(msgs), true, new Callback());

                    }

                    // A member class of the anonymous listener, so onClick can name it even though
                    // it is declared below.
                    class Callback extends MsgSelectActivity.CreateMessageCallbackImpl {

                        @Override
                        public void onFinished(IMMessage message) {
                            Intent intent = new Intent();
                            // The result carries the forward mode, the picked accounts, the picked
                            // teams and the message uuids. The source session type and id are
                            // added only when the context is a MsgSelectActivity.
                            intent.putExtra("multiple_opt", multipleOpt);
                            intent.putExtra("imAccids", userids);
                            intent.putExtra("teamIds", groupids);
                            intent.putExtra("data", uuids);
                            if (context instanceof MsgSelectActivity) {
                                intent.putExtra("type", ((MsgSelectActivity) context).getmSessionType().getValue());
                                intent.putExtra("from", ((MsgSelectActivity) context).getmSessionID());
                            }
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            if (broad_choose_action != null) {
                                ((Activity) context).unregisterReceiver(broad_choose_action);
                            }
                            ((Activity) context).finish();
                        }
                    }
                })
                .setNegativeButton(AndroidKit.getString(R.string.cancel), (dialog1, which) -> {
                    ((Activity) context).setResult(Activity.RESULT_CANCELED);
                    if (broad_choose_action != null) {
                        ((Activity) context).unregisterReceiver(broad_choose_action);
                    }
                    ((Activity) context).finish();
                })
                .setOnCancelListener(dialog12 -> {
                    ((Activity) context).setResult(Activity.RESULT_CANCELED);
                    if (broad_choose_action != null) {
                        ((Activity) context).unregisterReceiver(broad_choose_action);
                    }
                    ((Activity) context).finish();
                });
        dialog.create().show();

    }

    @Override
    public void getSessionMsgMenu(Context context, RecentContact recent, int pos) {

        // With no session bridge set, no menu appears.
        if (sessionBridge != null) {
            String recentName = UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType());
            TopSessionModel topSessionModel = new TopSessionModel();
            topSessionModel.setImAccid(recent.getContactId());
            topSessionModel.setSessionType(recent.getSessionType());
            // The sticky state is read once, when the menu opens. It picks both the label and
            // whether the item removes or adds the session, so the item always toggles the state
            // seen at opening.
            boolean hasTopSession = IMHelper.isTopSession(topSessionModel);
            ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
                    .setTitle(recentName)
                    .addSheetItem(context.getString(R.string.main_msg_list_delete_chatting), null,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Deletion goes to the session bridge together with the row
                                    // position.
                                    sessionBridge.delSession(recent, pos);
                                }
                            });
            dialog.addSheetItem(context.getString(hasTopSession ? R.string.main_msg_list_clear_sticky_on_top : R.string.main_msg_list_sticky_on_top), null,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (hasTopSession) {
                                IMHelper.delTopSession(topSessionModel);
                            } else {
                                IMHelper.addTopSession(topSessionModel);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Chooses the long-press items from the message type; the order here is the order shown. isPin
     * picks UnPin or Pin wherever a pin item appears. Only text messages offer Copy. The lists
     * come from Arrays.asList, so a caller must copy them before removing items.
     */
    private List<LongPress> prepareDialogItems(IMMessage message, boolean isPin) {
        List<LongPress> items;
        // 根据消息类型展示item
        switch (message.getMsgType()) {
            case text:
                items = Arrays.asList(LongPress.Forward, LongPress.Reply,
                        isPin ? LongPress.UnPin : LongPress.Pin, LongPress.Collection,
                        LongPress.MultipleChoice, LongPress.ToTask, LongPress.Del, LongPress.Withdraw, LongPress.Copy);
                break;
            case image:
            case video:
                items = Arrays.asList(LongPress.Forward, LongPress.Reply,
                        isPin ? LongPress.UnPin : LongPress.Pin, LongPress.Collection,
                        LongPress.MultipleChoice, LongPress.ToTask, LongPress.Del, LongPress.Withdraw);
                break;
            case audio:
                items = Arrays.asList(LongPress.Forward,
                        LongPress.Reply,
                        isPin ? LongPress.UnPin : LongPress.Pin,
                        LongPress.Collection,
                        LongPress.MultipleChoice,
                        LongPress.Del, LongPress.Withdraw);
                break;
            case custom: {
                // 根据自定义消息的类型展示item
                CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                // Custom messages are matched on the attachment's numeric type, so the attachment
                // must be a CustomAttachment for the cast above to succeed. Unlisted types, like
                // the unlisted message types below, offer only Del.
                switch (customAttachment.getType()) {
                    case 3:
                    case 15:
                    case 1051:
                        items = Arrays.asList(LongPress.Forward, LongPress.Reply, isPin ? LongPress.UnPin : LongPress.Pin, LongPress.Collection,
                                LongPress.MultipleChoice, LongPress.Del, LongPress.Withdraw);
                        break;
                    case 1014:
                        ShareAttachment crossShareAttachment = (ShareAttachment) message.getAttachment();
                        // A share attachment whose id() is 5 loses Pin, Collection and ToTask. It
                        // keeps Forward, Reply, MultipleChoice, Del and Withdraw.
                        if (crossShareAttachment.id() == 5) {
                            items = Arrays.asList(LongPress.Forward,
                                    LongPress.Reply,
                                    LongPress.MultipleChoice,
                                    LongPress.Del, LongPress.Withdraw);
                        } else {
                            items = Arrays.asList(LongPress.Forward,
                                    LongPress.Reply,
                                    isPin ? LongPress.UnPin : LongPress.Pin,
                                    LongPress.Collection,
                                    LongPress.MultipleChoice,
                                    LongPress.ToTask,
                                    LongPress.Del, LongPress.Withdraw);
                        }
                        break;
                    case 1010:
                    case 1012:
                    case 1053:
                        // These three types offer only Reply and Del: no forwarding, pinning or
                        // withdrawing.
                        items = Arrays.asList(LongPress.Reply, LongPress.Del);
                        break;
                    case 1011:
                        items = Arrays.asList(LongPress.Forward, LongPress.Reply, isPin ? LongPress.UnPin : LongPress.Pin, LongPress.Collection,
                                LongPress.MultipleChoice, LongPress.ToTask, LongPress.Del, LongPress.Withdraw);
                        break;
                    case 1060:
                        items = Arrays.asList(LongPress.Reply, LongPress.ToTask, LongPress.Del);
                        break;
                    default:
                        items = Arrays.asList(LongPress.Del);
                        break;
                }
                break;
            }
            default:
                items = Arrays.asList(LongPress.Del);
                break;

        }
        return items;
    }

    /**
     * Runs the chosen action through inputBridge; with no bridge set, the choice is dropped. Reply
     * is the only case that prepares data here, converting the message into its preview text
     * first.
     */
    private void longPressMessage(IMMessage item, LongPress longPress) {
        if (inputBridge != null) {
            switch (longPress) {
                case Forward:
                    inputBridge.forwardMsg(item);
                    break;
                case Reply:
                    String content = MsgConvertHelper.ConvertReplyMsgContent(item);
                    inputBridge.replyMsg(item, content);
                    break;
                case Pin:
                    inputBridge.pinMsg(item);
                    break;
                case Collection:
                    inputBridge.collectionMsg(item);
                    break;
                case MultipleChoice:
                    inputBridge.multipleChoiceMsg(item);
                    break;
                case Del:
                    inputBridge.delMsg(item);
                    break;
                case Withdraw:
                    inputBridge.withdrawMsg(item);
                    break;
                case Copy:
                    inputBridge.copyMsg(item);
                    break;
                case UnPin:
                    inputBridge.unPinMsg(item);
                    break;
                case ToTask:
                    inputBridge.toTaskMsg(item);
                    break;
            }
        }
    }

}
