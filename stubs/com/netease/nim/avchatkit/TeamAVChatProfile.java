/*
 * Stand-in for the audio/video call kit (needs devices and a media server): the state of the
 * team meeting (in a meeting or not, microphone, speaker and camera choices) and the app's bridge.
 */
package com.netease.nim.avchatkit;

import android.app.Activity;
import android.content.Context;

import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class TeamAVChatProfile {

    /**
     * What the kit asks of the app around a team meeting. The meeting screen
     * (TeamAVChatActivity) calls the update methods when it opens, the menus and invite from its
     * buttons, endOtherClient when the local user answers or hangs up, endMeeting when the host
     * ends the meeting, onCreateRoomSuccess when the local user has started a team's meeting,
     * onInviteAccounts when accounts are invited, and getNewBaseContext for its base context.
     */
    public interface TeamAVChatBridge {

        void updateTeamId(String teamId);

        /** The meeting's host account ("" when not known). */
        void updateCaller(String caller);

        /** The meeting number. */
        void updateChannelName(String channelName);

        /** The server's id of the meeting ("" when not known). */
        void updateChannelId(String channelId);

        /** The meeting screen while it is open, null once it is gone. */
        void updateContext(Activity liveContext);

        /** The host's menu for one member. */
        void getSingleMenu(String account);

        /** The menu for the whole meeting (end it, mute or unmute all). */
        void getMultiMenu();

        /** Tells the local user's other devices to stop ringing for / leave this meeting. */
        void endOtherClient();

        /** Ends the meeting for everyone; memberIdsList are the other members' accounts. */
        void endMeeting(ArrayList<String> memberIdsList);

        /** Asks the meeting screen to leave (the meeting ended elsewhere). */
        void hungUp();

        /** Asks the meeting screen to close (the call was ended elsewhere). */
        void endCall();

        /** Opens the app's picker to invite more members; memberIdsList are those already in. */
        void getInvite(ArrayList<String> memberIdsList);

        /** Sends the invitation for room to uids; targetId is the team (or the meeting number). */
        void onInviteAccounts(String targetId, String status, long room, ArrayList<String> uids, String sender);

        /** The local user has started a meeting. */
        void onCreateRoomSuccess(String sessionId, String channelName, long channelId, ArrayList<String> uidList,
                                 String creater);

        /** The base context for the kit's screens (the app wraps it with its language). */
        Context getNewBaseContext(Context original);

        /** The app's main screen. */
        Class getMainActivityClass();

        /** Starts a call from a screen of the app (asks for permissions, then the meeting screen). */
        void startAudioVideoCall(Activity activity, AVChatType type, boolean isGroup, boolean isCreate);
    }

    private static final TeamAVChatProfile INSTANCE = new TeamAVChatProfile();

    private volatile boolean teamAVChatting;

    private volatile boolean mute;

    private volatile boolean speaker = true;

    private volatile boolean closeVideo;

    private TeamAVChatBridge teamAVChatBridge;

    private TeamAVChatProfile() {
    }

    public static TeamAVChatProfile sharedInstance() {
        return INSTANCE;
    }

    /** True while a meeting screen is open (set by the app before opening it, too). */
    public boolean isTeamAVChatting() {
        return teamAVChatting;
    }

    public void setTeamAVChatting(boolean chatting) {
        teamAVChatting = chatting;
    }

    public boolean isMute() {
        return mute;
    }

    /** Whether the meeting starts (and goes on) with the microphone off. */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    /** Whether the sound goes to the loudspeaker rather than the earpiece. */
    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    public boolean isCloseVideo() {
        return closeVideo;
    }

    /** Whether the meeting starts (and goes on) with the camera off. */
    public void setCloseVideo(boolean closeVideo) {
        this.closeVideo = closeVideo;
    }

    public TeamAVChatBridge getTeamAVChatBridge() {
        return teamAVChatBridge;
    }

    public void setTeamAVChatBridge(TeamAVChatBridge bridge) {
        teamAVChatBridge = bridge;
    }

    /**
     * The JSON text of a meeting invitation: {"type":2001,"id":3,"status":status,"room":room,
     * "teamId":teamId,"members":[uids...],"teamName":teamName,"sender":sender} (null strings are
     * left out, a null uids gives an empty array).
     */
    public String buildContent(String status, long room, String teamId, ArrayList<String> uids, String teamName,
                               String sender) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 2001);
            json.put("id", 3);
            json.put("status", status);
            json.put("room", room);
            json.put("teamId", teamId);
            JSONArray members = new JSONArray();
            if (uids != null) {
                for (String uid : uids) {
                    members.put(uid);
                }
            }
            json.put("members", members);
            json.put("teamName", teamName);
            json.put("sender", sender);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Invites accounts to the open meeting: they are listed on its screen as invited and the
     * bridge's onInviteAccounts sends the invitation. Null or empty (the app's picker closed with
     * nobody chosen), or no meeting open, does nothing.
     */
    public void inviteAccounts(ArrayList<String> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        TeamAVChatActivity.inviteToOpenMeeting(accounts);
    }
}
