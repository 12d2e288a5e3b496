/*
 * Stand-in for the audio/video call kit (needs devices and a media server): keeps the app's
 * context, options and providers, opens the plain call screens (no camera, microphone or
 * media server is used; nobody on the other side ever answers) and rings for meeting invitations.
 */
package com.netease.nim.avchatkit;

import android.content.Context;

import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.ITeamDataProvider;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.avchatkit.teamavchat.TeamAVChatNotification;
import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.cloud.Cloud;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class AVChatKit {

    private static Context context;

    private static AVChatOptions avChatOptions;

    private static final Observer<CustomNotification> invitationObserver = AVChatKit::onCustomNotification;

    private static IUserInfoProvider userInfoProvider;

    private static ITeamDataProvider teamDataProvider;

    private static volatile boolean mainTaskLaunching;

    private AVChatKit() {
    }

    /**
     * Keeps the options and starts listening for meeting invitations (custom notifications built
     * by TeamAVChatProfile.buildContent). The context comes from ActivityMgr.INST.init (or
     * setContext).
     */
    public static void init(AVChatOptions options) {
        avChatOptions = options;
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(invitationObserver, true);
    }

    /**
     * An invitation ({"type":2001,"id":3,...}) while no call is on: shows the incoming-call
     * notification and opens the meeting screen ringing, with the invited members and the sender.
     * Anything else, or an invitation while in a call, is left alone.
     */
    private static void onCustomNotification(CustomNotification notification) {
        JSONObject json;
        try {
            json = new JSONObject(String.valueOf(notification.getContent()));
        } catch (JSONException e) {
            return;
        }
        if (json.optInt("type") != 2001 || json.optInt("id") != 3 || context == null
                || TeamAVChatProfile.sharedInstance().isTeamAVChatting() || AVChatProfile.getInstance().isAVChatting()) {
            return;
        }
        String sender = json.optString("sender", notification.getFromAccount());
        ArrayList<String> accounts = new ArrayList<>();
        accounts.add(sender);
        JSONArray members = json.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            accounts.add(members.optString(i));
        }
        String room = String.valueOf(json.optLong("room"));
        String teamName = json.optString("teamName", "");
        TeamAVChatNotification.show(context, avChatOptions, teamName.isEmpty() ? room : teamName, sender);
        TeamAVChatActivity.startActivity(context, true, json.optString("teamId", ""), room, accounts, teamName, "");
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /** The application context, or null before ActivityMgr.INST.init / setContext. */
    public static Context getContext() {
        return context;
    }

    /** The account logged in to the IM SDK, or null. */
    public static String getAccount() {
        return Cloud.get().currentAccount();
    }

    public static void setUserInfoProvider(IUserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setTeamDataProvider(ITeamDataProvider provider) {
        teamDataProvider = provider;
    }

    public static ITeamDataProvider getTeamDataProvider() {
        return teamDataProvider;
    }

    /**
     * True while the app's launcher is bringing up its main screen; the app then opens no call.
     * Nothing in the app sets it yet (its DemoCache.setMainTaskLaunching would forward here), so
     * it stays false until setMainTaskLaunching(true).
     */
    public static boolean isMainTaskLaunching() {
        return mainTaskLaunching;
    }

    public static void setMainTaskLaunching(boolean launching) {
        mainTaskLaunching = launching;
    }

    /**
     * Opens the one-to-one call screen calling account. callType is AVChatType's value (1 audio,
     * 2 video); source says where the call was started from and is only kept on the intent.
     * Marks AVChatProfile as in a call at once.
     */
    public static void outgoingCall(Context ctx, String account, String displayName, int callType, int source) {
        AVChatProfile.getInstance().setAVChatting(true);
        AVChatActivity.outgoingCall(ctx != null ? ctx : context, account, displayName, callType, source);
    }

    /**
     * Opens the team meeting screen for the meeting channelName (its number). channelId is the
     * server's id of a meeting the local user has just created, or null/empty when joining an
     * existing one by number; accounts are invited at once; topic is the title shown (the
     * number when empty). receivedCall false means the local user is calling or joining, so the
     * meeting starts at once; true shows answer/decline first.
     */
    public static void outgoingTeamCall(Context ctx, boolean receivedCall, String channelId, String channelName,
                                        ArrayList<String> accounts, String topic) {
        TeamAVChatActivity.startActivity(ctx != null ? ctx : context, receivedCall, "", channelName,
                accounts, topic, channelId);
    }
}
