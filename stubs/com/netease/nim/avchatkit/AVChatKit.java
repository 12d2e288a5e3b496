/*
 * Stand-in for the audio/video call kit (needs devices and a media server): keeps the app's
 * context, options and providers, and opens the plain call screens (no camera, microphone or
 * media server is used; nobody on the other side ever answers).
 */
package com.netease.nim.avchatkit;

import android.content.Context;

import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.ITeamDataProvider;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;
import com.netease.nimlib.sdk.cloud.Cloud;

import java.util.ArrayList;

public final class AVChatKit {

    private static Context context;

    @SuppressWarnings("unused") // kept as the kit keeps them; nothing here logs out or notifies
    private static AVChatOptions avChatOptions;

    private static IUserInfoProvider userInfoProvider;

    private static ITeamDataProvider teamDataProvider;

    private static volatile boolean mainTaskLaunching;

    private AVChatKit() {
    }

    /** Keeps the options. The context comes from ActivityMgr.INST.init (or setContext). */
    public static void init(AVChatOptions options) {
        avChatOptions = options;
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
