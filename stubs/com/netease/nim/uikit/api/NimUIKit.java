/*
 * Stand-in for the IM UI kit (not served): the kit's entry point: init, login bookkeeping, providers, the app bridge, view holder registration and opening chats.
 */
package com.netease.nim.uikit.api;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.Map;

public final class NimUIKit {

    private NimUIKit() {
    }

    /**
     * The app's side of the kit: pages the kit cannot show itself, message hooks (links, pins,
     * replies, merges) and the long-press menu. Set with setNimUIKitBridge.
     */
    public interface NimUIKitBridge {

        /** Opens the team's settings page (chat screen menu). */
        void getGroupChatSetting(Context context, Team team);

        /** Opens the account's card (avatar tap in a chat). */
        void getUserCard(Context context, String account);

        /** Opens the account's chat settings page (P2P chat screen menu). */
        void getUserInfo(Context context, String account);

        void getTeamUpdate(List<Team> teams);

        void getTeamMemberUpdate(List<TeamMember> members);

        void getNimUserInfoUpdate(List<NimUserInfo> users);

        void getMessageUnPin(IMMessage message);

        void getMessagePin(IMMessage message);

        void getMessageCollection(IMMessage message);

        /**
         * Asked before a text is sent; true means the app sends it itself (as a knowledge link).
         *
         * @param anotherAccount the message's uuid
         */
        boolean getKMSLink(IMMessage textMessage, String anotherAccount, String sessionId,
                           SessionTypeEnum sessionType);

        String getURLRegex();

        String getIPRegex();

        /**
         * Asked before a text is sent; true means the text is a web link the app's server sends:
         * the text is only shown here until the app removes it through NimInputBridge.delMsg.
         *
         * @param anotherAccount the message's uuid
         * @param msgType        the receiver type: 1 for P2P, 2 for a team
         */
        boolean getUrl(IMMessage textMessage, String anotherAccount, String sessionId, int msgType);

        /**
         * Asked before a text is sent; true means the text is a cloud-file link the app sends
         * itself (it falls back to NimInputBridge.sendMsg on error).
         */
        boolean getFileLink(IMMessage textMessage, String anotherAccount, String sessionId, int msgType);

        /** True when the app opened the URL as a cloud file. */
        boolean openFileLink(String url, Context context);

        /** Set by each chat screen while it is shown. */
        void setInputBrdge(NimInputBridge bridge);

        /** Every message the kit sends goes through here. */
        InvocationFuture<Void> sendMessageAllForOne(IMMessage message, boolean resend);

        NimInputBridge getInputBrdge();

        void setSessionBrdge(NimSessionBridge bridge);

        /**
         * The attachment of a reply.
         *
         * @param content the quoted message as text
         * @param extData the reply's own text
         */
        MsgAttachment getReplyMsgAttachment(IMMessage message, String content, String extData);

        /**
         * The attachment of a merged forward of these messages (oldest first) of the session with
         * this account or team.
         */
        MsgAttachment getMergeMsgAttachment(List<IMMessage> messages, String account,
                                            SessionTypeEnum sessionType);

        /**
         * The long-press menu of a message.
         *
         * @param view           the pressed view
         * @param viewHolderView the message's row
         * @param parent         the message list
         */
        void showLongClickAction(View view, View viewHolderView, View parent, IMMessage item);

        void getForwardMsgMenu(Context context, IMMessage item);

        void setWatermark(AppCompatActivity activity);

        /** The base context for the kit's screens (the app's language). */
        Context getNewBaseContext(Context context);

        String getStringWithId(int id);

        String getAppLanguateAPIParams();

        /** A text message carrying an "action" in its remote extension was tapped. */
        void textMessageExtActionClicked(Context context, Map<String, Object> params);

        void messageToTask(Context context, IMMessage message);

        /** Makes links in a message's text tappable. */
        void setTextViewAutoLink(TextView view);

        String getReplyMsgServerID(IMMessage message);

        MsgAttachment setMeetingEnd(MsgAttachment attachment);

        /**
         * Lets the user choose forward targets for the messages checked in MsgSelectActivity.
         *
         * @param msgs        the screen's items (see MessageHelper.getCheckedItems)
         * @param uuids       the checked messages' uuids
         * @param multipleOpt MsgSelectActivity.MULTIPLE_OPT_*
         */
        void startChoosePageForSelect(Context context, List msgs, String[] uuids, int multipleOpt);

        void getSessionMsgMenu(Context context, RecentContact recent, int pos);
    }

    /**
     * What the shown chat screen does for the app (the long-press actions and sends).
     */
    public interface NimInputBridge {

        void forwardMsg(IMMessage message);

        /** Sends the message to these accounts and teams. */
        void forwardMsgTo(Context context, IMMessage message, String[] accounts, String[] teamIds);

        /** Starts a reply quoting the message; content is the quote's text. */
        void replyMsg(IMMessage message, String content);

        void pinMsg(IMMessage message);

        void unPinMsg(IMMessage message);

        void collectionMsg(IMMessage message);

        void multipleChoiceMsg(IMMessage message);

        /** Removes the message from the list and from the account's history. */
        void delMsg(IMMessage message);

        void withdrawMsg(IMMessage message);

        void copyMsg(IMMessage message);

        void toTaskMsg(IMMessage message);

        /** Shows and sends the message. */
        void sendMsg(IMMessage message);
    }

    /**
     * What the recent-sessions list does for the app.
     */
    public interface NimSessionBridge {

        void delSession(RecentContact recent, int position);
    }

    public static void init(Context context, UIKitOptions options) {
        NimUIKitImpl.init(context, options);
    }

    public static boolean isInitComplete() {
        return NimUIKitImpl.isInitComplete();
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    public static UIKitOptions getOptions() {
        return NimUIKitImpl.getOptions();
    }

    /**
     * Logs in through the IM SDK; on success the account becomes the kit's account. The callback
     * gets the SDK's answer.
     */
    public static void login(final LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                setAccount(result != null ? result.getAccount() : loginInfo.getAccount());
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }

    /** Forgets the kit's account (the app logs out of the IM SDK itself). */
    public static void logout() {
        setAccount(null);
    }

    public static void setAccount(String account) {
        NimUIKitImpl.setAccount(account);
    }

    public static String getAccount() {
        return NimUIKitImpl.getAccount();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    public static TeamProvider getTeamProvider() {
        return NimUIKitImpl.getTeamProvider();
    }

    public static void setNimUIKitBridge(NimUIKitBridge bridge) {
        NimUIKitImpl.setBridge(bridge);
    }

    public static NimUIKitBridge getNimUIKitBridge() {
        return NimUIKitImpl.getBridge();
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        NimUIKitImpl.setCustomPushContentProvider(provider);
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return NimUIKitImpl.getCustomPushContentProvider();
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        NimUIKitImpl.setOnlineStateContentProvider(provider);
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return NimUIKitImpl.getOnlineStateContentProvider();
    }

    /**
     * Chat rows of custom messages whose attachment is of this class (or a subclass) are drawn by
     * this view holder, which needs a public constructor taking a BaseMultiItemFetchLoadAdapter.
     */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach,
                                                 Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.register(attach, viewHolder);
    }

    public static void startP2PSession(Context context, String account) {
        startP2PSession(context, account, null, null);
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        startP2PSession(context, account, null, anchor);
    }

    /**
     * Opens the chat with the account; with an anchor the list opens at that message.
     */
    public static void startP2PSession(Context context, String account, SessionCustomization customization,
                                       IMMessage anchor) {
        P2PMessageActivity.start(context, account, customization, anchor);
    }

    public static void startTeamSession(Context context, String teamId) {
        startTeamSession(context, teamId, null, null);
    }

    public static void startTeamSession(Context context, String teamId, IMMessage anchor) {
        startTeamSession(context, teamId, null, anchor);
    }

    public static void startTeamSession(Context context, String teamId, SessionCustomization customization,
                                        IMMessage anchor) {
        TeamMessageActivity.start(context, teamId, customization, anchor);
    }
}
