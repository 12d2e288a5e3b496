/*
 * Stand-in for the IM cloud SDK (not served): the handle tests and runs use to set up the in-memory cloud and act as other accounts.
 */
package com.netease.nimlib.sdk.cloud;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One cloud per process (a JVM-wide singleton): the app's SDK calls and these calls see the same
 * accounts, teams and messages. Typical use:
 *
 * <pre>
 * NimCloud.reset();
 * NimCloud.registerAccount("alice", "t1", "Alice");
 * NimCloud.registerAccount("bob", "t2", "Bob");
 * String tid = NimCloud.createTeam("Sales", "alice", "bob");
 * // ... the app logs in as alice through AuthService.login(new LoginInfo("alice", "t1")) ...
 * NimCloud.as("bob").sendText("alice", SessionTypeEnum.P2P, "hi"); // alice's observers fire
 * </pre>
 *
 * Accounts are matched without regard to case and kept in lower case. Every call answers at once.
 */
public final class NimCloud {

    /** Success. */
    public static final int CODE_OK = 200;
    /** Login with a wrong token. */
    public static final int CODE_WRONG_TOKEN = 302;
    /** Not allowed, e.g. sending to a team one is not in. */
    public static final int CODE_FORBIDDEN = 403;
    /** Unknown account, team, message or device. */
    public static final int CODE_NOT_FOUND = 404;
    /** The request needs a logged-in account and there is none. */
    public static final int CODE_NOT_LOGGED_IN = 408;
    /** Missing or unusable arguments. */
    public static final int CODE_BAD_REQUEST = 414;
    /** Reported by RequestCallbackWrapper for onException. */
    public static final int CODE_EXCEPTION = 1000;

    /** The Intent extra that marks an FCM launch intent and holds its JSON payload. */
    public static final String FCM_PAYLOAD_EXTRA = "nim_fcm_payload";

    private NimCloud() {
    }

    /**
     * Forgets everything: accounts, teams, messages, the login, the app's observers, the
     * registered attachment parser and the client settings.
     */
    public static void reset() {
        Cloud.get().reset();
    }

    /**
     * Adds an account that can log in with the token, or gives an existing one a new token.
     */
    public static NimUserInfo registerAccount(String account, String token, String name) {
        return Cloud.get().register(account, token, name).user;
    }

    /** Changes an account's profile, as UserService.updateUserInfo does for the logged-in one. */
    public static void updateUser(String account, Map<UserInfoFieldEnum, Object> fields) {
        synchronized (Cloud.get()) {
            CloudAccount changed = Cloud.get().require(account);
            changed.user.update(fields);
            Cloud.get().userChanged(changed);
        }
    }

    /**
     * Creates a team owned by owner with the other accounts as normal members.
     *
     * @return the new team id
     */
    public static String createTeam(String name, String owner, String... members) {
        return Cloud.get().createTeam(name, owner, members).id;
    }

    /** Adds an account to a team, invited by the owner. */
    public static void addTeamMember(String teamId, String account) {
        synchronized (Cloud.get()) {
            CloudTeam team = Cloud.get().requireTeam(teamId);
            Cloud.get().memberChanged(team, Cloud.get().addMember(team, account, team.creator));
            Cloud.get().teamChanged(team);
        }
    }

    /** Changes a team's details. */
    public static TeamEdit editTeam(String teamId) {
        return new TeamEdit(Cloud.get().requireTeam(teamId));
    }

    /**
     * Puts another device of the account online; the app logged in as that account is told
     * through AuthServiceObserver.observeOtherClients.
     */
    public static OnlineClient addOnlineClient(String account, String os, int clientType, String customTag) {
        return Cloud.get().addOnlineClient(account, os, clientType, customTag);
    }

    /** Throws the account out when it is the one logged in here (status KICKOUT). */
    public static void kickOut(String account) {
        Cloud.get().kickOut(account);
    }

    /** Acts as the account without logging it in here. */
    public static Actor as(String account) {
        return new Actor(Cloud.get().require(account));
    }

    /** The account logged in here, or null. */
    public static String currentAccount() {
        return Cloud.get().currentAccount();
    }

    /** The file at this address (an attachment's url) is gone from the cloud: it answers 404. */
    public static void removeFile(String url) {
        Cloud.get().removeFile(url);
    }

    /** The account's own copies of its messages, oldest first. */
    public static List<IMMessage> historyOf(String account) {
        synchronized (Cloud.get()) {
            List<IMMessage> messages = new ArrayList<IMMessage>(Cloud.get().require(account).history);
            messages.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
            return messages;
        }
    }

    /** The custom notifications delivered to the account so far, oldest first. */
    public static List<CustomNotification> notificationsOf(String account) {
        synchronized (Cloud.get()) {
            return Collections.unmodifiableList(new ArrayList<>(Cloud.get().require(account).inbox));
        }
    }

    /** The account's vendor push switch (MixPushService.enable). */
    public static boolean isPushEnabled(String account) {
        synchronized (Cloud.get()) {
            return Cloud.get().require(account).pushEnabled;
        }
    }

    /** The switch set by NIMClient.toggleNotification (on until turned off). */
    public static boolean isNotificationOn() {
        return Cloud.get().isNotificationOn();
    }

    /** The config last given to NIMClient.updateStatusBarNotificationConfig or SDKOptions, or null. */
    public static StatusBarNotificationConfig statusBarNotificationConfig() {
        return Cloud.get().statusBarConfig();
    }

    /** The handler given to NIMPushClient.registerMixPushMessageHandler, or null. */
    public static MixPushMessageHandler mixPushHandler() {
        return Cloud.get().mixPushHandler();
    }

    /**
     * An FCM launch intent for a conversation, with the payload MixPushService.parseFCMPayload
     * gives back: {"sessionID": id, "sessionType": "value of the type"}.
     */
    public static Intent fcmIntent(String sessionId, SessionTypeEnum sessionType) {
        JSONObject payload = new JSONObject();
        payload.put("sessionID", sessionId);
        payload.put("sessionType", String.valueOf(sessionType.getValue()));
        return new Intent().putExtra(FCM_PAYLOAD_EXTRA, payload.toJSONString());
    }

    /**
     * Sends as one account from elsewhere than this process's client (the server, another device),
     * with the same rules and deliveries as MsgService for the logged-in one; a message sent in the
     * name of the account logged in here reaches its client here as a synced message.
     */
    public static final class Actor {

        private final CloudAccount account;

        private Actor(CloudAccount account) {
            this.account = account;
        }

        /**
         * Sends a text message.
         *
         * @param sessionId the receiving account for P2P, the team id for Team
         * @return the sent message, with its server id
         * @throws IllegalStateException when the cloud refuses it, with the code
         */
        public IMMessage sendText(String sessionId, SessionTypeEnum sessionType, String text) {
            IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, text);
            int code = send(message);
            if (code != CODE_OK) {
                throw new IllegalStateException("The cloud refused the message: " + code);
            }
            return message;
        }

        /**
         * Sends a message built with MessageBuilder (of any kind).
         *
         * @return CODE_OK or the code the cloud refused it with
         */
        public int send(IMMessage message) {
            if (!(message instanceof CloudMessage)) {
                return CODE_BAD_REQUEST;
            }
            return Cloud.get().send(account, (CloudMessage) message, false);
        }

        /**
         * Sends a custom notification with this content, as from elsewhere than this process's
         * client: one to the account itself reaches it here when it is logged in here.
         *
         * @return CODE_OK or the code the cloud refused it with
         */
        public int sendNotification(String sessionId, SessionTypeEnum sessionType, String content,
                                    boolean onlineOnly) {
            CustomNotification notification = new CustomNotification();
            notification.setSessionId(sessionId);
            notification.setSessionType(sessionType);
            notification.setContent(content);
            notification.setSendToOnlineUserOnly(onlineOnly);
            return Cloud.get().notify(account, notification, false);
        }
    }

    /** Changes one team's details; each setter returns this editor. */
    public static final class TeamEdit {

        private final CloudTeam team;

        private TeamEdit(CloudTeam team) {
            this.team = team;
        }

        public TeamEdit name(String name) {
            synchronized (Cloud.get()) {
                team.name = name;
                Cloud.get().teamChanged(team);
            }
            return this;
        }
    }
}
