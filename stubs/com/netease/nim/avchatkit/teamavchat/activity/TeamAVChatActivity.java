/*
 * Stand-in for the audio/video call kit (needs devices and a media server): the team meeting
 * screen. A plain screen built in code that shows the meeting's name and number, who is in it and
 * who is invited, a timer counting the seconds since joining, microphone/camera/speaker switches
 * and answer, invite, host menu and hang-up buttons. No sound or picture is sent or received, and
 * nobody invited ever joins; what the kit would tell the app goes through the app's bridge
 * (TeamAVChatProfile.TeamAVChatBridge). Members chosen in the app's picker arrive as its
 * "TeamAVChatBridge_COMMAND_BroadcastService" broadcast and are invited.
 */
package com.netease.nim.avchatkit.teamavchat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.avchatkit.common.log.LogUtil;
import com.netease.nim.avchatkit.model.ITeamDataProvider;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.avchatkit.teamavchat.TeamAVChatNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * One meeting at a time: while a meeting screen is open, starting this screen again (with or
 * without a meeting) brings the open one forward instead. Started without a meeting while none is
 * open (the app does that when TeamAVChatProfile still says it is in one), it clears that state and
 * closes.
 *
 * <p>Opened with receivedCall false, the local user joins at once (the timer starts); when
 * channelId is not empty the local user has just created the meeting: it is its host, and for a
 * team's meeting the bridge's onCreateRoomSuccess is called with the team. Accounts given other
 * than the local user are invited through the bridge's onInviteAccounts. Opened with receivedCall
 * true, the screen rings: Answer joins, Decline (the hang-up button) closes it; the accounts given
 * are then the meeting's members.
 *
 * <p>Leaving the meeting (hang-up button, back, {@link #hungUp()}, {@link #endCall()},
 * {@link #endMeeting()}) stops the timer, clears TeamAVChatProfile's in-meeting state, gives the
 * bridge a null context and closes the screen.
 */
public class TeamAVChatActivity extends Activity {

    private static final String TAG = "TeamAVChatActivity";

    private static final String EXTRA_RECEIVED_CALL = "received_call";
    private static final String EXTRA_TEAM_ID = "team_id";
    private static final String EXTRA_ROOM_ID = "room_id";
    private static final String EXTRA_ACCOUNTS = "accounts";
    private static final String EXTRA_MEETING_NAME = "meeting_name";
    private static final String EXTRA_CHANNEL_ID = "channel_id";

    private static final String STATE_JOINED_AT = "joined_at";
    private static final String STATE_INVITED = "invited";

    /** The app's picker broadcasts the chosen accounts ("accounts", a String[]) with this action. */
    private static final String ACTION_INVITE = "TeamAVChatBridge_COMMAND_BroadcastService";

    /** The status given to the bridge's onInviteAccounts. */
    private static final String STATUS_INVITE = "invite";

    /** The screen of the meeting now open, or null. */
    private static TeamAVChatActivity openMeeting;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] accounts = intent.getStringArrayExtra("accounts");
            if (accounts != null && !left) {
                invite(new ArrayList<>(Arrays.asList(accounts)));
            }
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTimer();
            handler.postDelayed(this, 1000);
        }
    };

    private boolean receivedCall;
    private String teamId;
    private String roomId;
    private String channelId;
    private String meetingName;
    private String self;
    private String caller;

    /** Accounts in the meeting (the local user once joined). */
    private final ArrayList<String> members = new ArrayList<>();

    /** Accounts invited that have not joined (none ever does here). */
    private final ArrayList<String> invited = new ArrayList<>();

    /** SystemClock.elapsedRealtime() when the local user joined, -1 before. */
    private long joinedAt = -1;

    private boolean left;

    /** Whether inviteReceiver is registered (this screen holds the open meeting). */
    private boolean receiving;

    private TextView timerView;
    private TextView stateView;
    private LinearLayout membersView;
    private Button answerButton;
    private Button hangUpButton;
    private Button inviteButton;
    private Button muteButton;
    private Button cameraButton;
    private Button speakerButton;

    /**
     * Opens the meeting screen.
     *
     * @param receivedCall true to ring first (an invitation), false to join at once
     * @param teamId       the team the meeting belongs to, "" or null for none
     * @param roomId       the meeting's number (its channel name)
     * @param accounts     accounts to invite (receivedCall false) or already in (receivedCall true)
     * @param meetingName  the title shown; the number is shown when empty
     * @param channelId    the server's id of a meeting the local user has just created, "" or null
     *                     when joining one
     */
    public static void startActivity(Context context, boolean receivedCall, String teamId, String roomId,
                                     ArrayList<String> accounts, String meetingName, String channelId) {
        Intent intent = new Intent(context, TeamAVChatActivity.class);
        intent.putExtra(EXTRA_RECEIVED_CALL, receivedCall);
        intent.putExtra(EXTRA_TEAM_ID, teamId == null ? "" : teamId);
        intent.putExtra(EXTRA_ROOM_ID, roomId == null ? "" : roomId);
        intent.putStringArrayListExtra(EXTRA_ACCOUNTS, accounts == null ? new ArrayList<String>() : accounts);
        intent.putExtra(EXTRA_MEETING_NAME, meetingName == null ? "" : meetingName);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId == null ? "" : channelId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Invites accounts to the open meeting (TeamAVChatProfile.inviteAccounts): those not already
     * in or invited are listed as invited and passed to the bridge's onInviteAccounts. Does
     * nothing when no meeting is open.
     */
    public static void inviteToOpenMeeting(ArrayList<String> accounts) {
        TeamAVChatActivity screen = openMeeting;
        if (screen != null && !screen.left && accounts != null) {
            screen.invite(accounts);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
        Context wrapped = bridge != null ? bridge.getNewBaseContext(newBase) : null;
        super.attachBaseContext(wrapped != null ? wrapped : newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TeamAVChatActivity open = openMeeting;
        if (open != null && open != this && !open.left && !open.isFinishing() && !open.isDestroyed()) {
            LogUtil.i(TAG, "a meeting is already open: bringing it forward");
            startActivity(new Intent(this, TeamAVChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
            return;
        }
        if (intent == null || !intent.hasExtra(EXTRA_ROOM_ID)) {
            LogUtil.i(TAG, "no meeting is open");
            TeamAVChatProfile.sharedInstance().setTeamAVChatting(false);
            finish();
            return;
        }

        openMeeting = this;
        ContextCompat.registerReceiver(this, inviteReceiver, new IntentFilter(ACTION_INVITE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        receiving = true;
        receivedCall = intent.getBooleanExtra(EXTRA_RECEIVED_CALL, false);
        teamId = nonNull(intent.getStringExtra(EXTRA_TEAM_ID));
        roomId = nonNull(intent.getStringExtra(EXTRA_ROOM_ID));
        meetingName = nonNull(intent.getStringExtra(EXTRA_MEETING_NAME));
        channelId = nonNull(intent.getStringExtra(EXTRA_CHANNEL_ID));
        self = nonNull(AVChatKit.getAccount());
        boolean created = !receivedCall && !channelId.isEmpty();
        caller = created ? self : "";

        ArrayList<String> accounts = intent.getStringArrayListExtra(EXTRA_ACCOUNTS);
        if (accounts != null) {
            for (String account : accounts) {
                if (TextUtils.isEmpty(account) || account.equals(self)) {
                    continue;
                }
                addOnce(receivedCall ? members : invited, account);
            }
        }

        TeamAVChatProfile.sharedInstance().setTeamAVChatting(true);
        TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
        if (bridge != null) {
            bridge.updateTeamId(teamId);
            bridge.updateChannelName(roomId);
            bridge.updateChannelId(channelId);
            bridge.updateCaller(caller);
            bridge.updateContext(this);
        }

        setContentView(buildViews());

        if (savedInstanceState != null) {
            // Recreated (e.g. rotated): the meeting goes on, nothing is announced again.
            ArrayList<String> savedInvited = savedInstanceState.getStringArrayList(STATE_INVITED);
            if (savedInvited != null) {
                invited.clear();
                invited.addAll(savedInvited);
            }
            long savedJoinedAt = savedInstanceState.getLong(STATE_JOINED_AT, -1);
            if (savedJoinedAt >= 0) {
                markJoined(savedJoinedAt);
            } else {
                showMembers();
            }
            return;
        }

        if (receivedCall) {
            LogUtil.i(TAG, "ringing for meeting " + roomId);
            showMembers();
            return;
        }
        markJoined(SystemClock.elapsedRealtime());
        LogUtil.i(TAG, (created ? "created meeting " : "joined meeting ") + roomId);
        if (bridge != null && created && !teamId.isEmpty()) {
            bridge.onCreateRoomSuccess(teamId, roomId, room(), new ArrayList<>(members), self);
        }
        if (bridge != null && !invited.isEmpty()) {
            bridge.onInviteAccounts(inviteTarget(), STATUS_INVITE, parseLong(roomId), new ArrayList<>(invited), self);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brought forward: the open meeting goes on, whatever the intent asks for.
        LogUtil.i(TAG, "brought forward");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
        if (openMeeting == this && !left && bridge != null) {
            bridge.updateContext(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_JOINED_AT, joinedAt);
        outState.putStringArrayList(STATE_INVITED, new ArrayList<>(invited));
    }

    @Override
    public void onBackPressed() {
        onHangUpClicked();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        if (receiving) {
            unregisterReceiver(inviteReceiver);
        }
        if (openMeeting == this) {
            if (isFinishing() && !left) {
                leave("screen closed");
            }
            openMeeting = null;
        }
        super.onDestroy();
    }

    /** Leaves the meeting and closes the screen (the bridge's hungUp: the meeting ended elsewhere). */
    public void hungUp() {
        leave("hung up");
    }

    /** Closes the screen, ringing or in the meeting (the bridge's endCall: ended elsewhere). */
    public void endCall() {
        leave("call ended");
    }

    /**
     * Ends the meeting for everyone: the bridge's endMeeting gets every other account in or
     * invited, then the local user leaves.
     */
    public void endMeeting() {
        if (left) {
            return;
        }
        TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
        if (bridge != null) {
            ArrayList<String> others = new ArrayList<>();
            for (String account : members) {
                if (!account.equals(self)) {
                    addOnce(others, account);
                }
            }
            for (String account : invited) {
                addOnce(others, account);
            }
            bridge.endMeeting(others);
        }
        leave("meeting ended");
    }

    private void onAnswerClicked() {
        if (left || joinedAt >= 0) {
            return;
        }
        TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
        if (bridge != null) {
            bridge.endOtherClient();
        }
        TeamAVChatNotification.cancel(this);
        markJoined(SystemClock.elapsedRealtime());
        LogUtil.i(TAG, "answered meeting " + roomId);
    }

    /** Hang-up button and back: tells the local user's other devices, then leaves. */
    private void onHangUpClicked() {
        if (left) {
            return;
        }
        TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
        if (bridge != null) {
            bridge.endOtherClient();
        }
        hungUp();
    }

    private void invite(ArrayList<String> accounts) {
        ArrayList<String> added = new ArrayList<>();
        for (String account : accounts) {
            if (TextUtils.isEmpty(account) || account.equals(self) || members.contains(account)
                    || invited.contains(account)) {
                continue;
            }
            addOnce(invited, account);
            addOnce(added, account);
        }
        if (added.isEmpty()) {
            return;
        }
        showMembers();
        TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
        if (bridge != null) {
            bridge.onInviteAccounts(inviteTarget(), STATUS_INVITE, parseLong(roomId), added, self);
        }
    }

    private void markJoined(long at) {
        joinedAt = at;
        if (!self.isEmpty()) {
            members.remove(self);
            members.add(0, self);
        }
        answerButton.setVisibility(View.GONE);
        hangUpButton.setText("Hang up");
        inviteButton.setEnabled(true);
        showMembers();
        handler.removeCallbacks(tick);
        tick.run();
    }

    private void leave(String reason) {
        if (left) {
            return;
        }
        left = true;
        handler.removeCallbacks(tick);
        LogUtil.i(TAG, "left meeting " + roomId + ": " + reason);
        TeamAVChatNotification.cancel(this);
        TeamAVChatProfile.sharedInstance().setTeamAVChatting(false);
        TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
        if (bridge != null) {
            bridge.updateContext(null);
            Class<?> main = bridge.getMainActivityClass();
            if (main != null && isTaskRoot() && !isFinishing()) {
                // Nothing of the app would be left on screen: go back to its main screen.
                startActivity(new Intent(this, main).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * The room given to onCreateRoomSuccess: the server's id, else the number, else 0. An
     * invitation carries the number, which the invited join by.
     */
    private long room() {
        long id = parseLong(channelId);
        return id != 0 ? id : parseLong(roomId);
    }

    private String inviteTarget() {
        return teamId.isEmpty() ? roomId : teamId;
    }

    private View buildViews() {
        int pad = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setTextSize(22);
        title.setText(meetingName.isEmpty() ? "Meeting " + roomId : meetingName);
        root.addView(title);

        TextView number = new TextView(this);
        StringBuilder about = new StringBuilder("Meeting number: ").append(roomId);
        ITeamDataProvider teams = AVChatKit.getTeamDataProvider();
        if (!teamId.isEmpty() && teams != null) {
            about.append("\nTeam: ").append(nonNull(teams.getDisplayNameWithoutMe(teamId, self)));
        }
        number.setText(about);
        root.addView(number);

        timerView = new TextView(this);
        timerView.setTextSize(28);
        timerView.setGravity(Gravity.CENTER_HORIZONTAL);
        timerView.setPadding(0, pad, 0, pad);
        timerView.setText(receivedCall ? "Incoming meeting call" : "00:00");
        root.addView(timerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        stateView = new TextView(this);
        root.addView(stateView);

        ScrollView scroll = new ScrollView(this);
        membersView = new LinearLayout(this);
        membersView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(membersView);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout switches = row();
        muteButton = button(switches, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamAVChatProfile profile = TeamAVChatProfile.sharedInstance();
                profile.setMute(!profile.isMute());
                showSwitches();
            }
        });
        cameraButton = button(switches, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamAVChatProfile profile = TeamAVChatProfile.sharedInstance();
                profile.setCloseVideo(!profile.isCloseVideo());
                showSwitches();
            }
        });
        speakerButton = button(switches, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamAVChatProfile profile = TeamAVChatProfile.sharedInstance();
                profile.setSpeaker(!profile.isSpeaker());
                showSwitches();
            }
        });
        root.addView(switches);

        LinearLayout actions = row();
        inviteButton = button(actions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
                if (bridge != null && !left) {
                    ArrayList<String> present = new ArrayList<>(members);
                    for (String account : invited) {
                        addOnce(present, account);
                    }
                    bridge.getInvite(present);
                }
            }
        });
        inviteButton.setText("Invite");
        inviteButton.setEnabled(!receivedCall);
        if (!caller.isEmpty() && caller.equals(self)) {
            Button more = button(actions, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
                    if (bridge != null && !left) {
                        bridge.getMultiMenu();
                    }
                }
            });
            more.setText("Host menu");
        }
        answerButton = button(actions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerClicked();
            }
        });
        answerButton.setText("Answer");
        answerButton.setVisibility(receivedCall ? View.VISIBLE : View.GONE);
        hangUpButton = button(actions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHangUpClicked();
            }
        });
        hangUpButton.setText(receivedCall ? "Decline" : "Hang up");
        root.addView(actions);

        showSwitches();
        return root;
    }

    private void showSwitches() {
        TeamAVChatProfile profile = TeamAVChatProfile.sharedInstance();
        stateView.setText("Microphone " + (profile.isMute() ? "off" : "on")
                + " · Camera " + (profile.isCloseVideo() ? "off" : "on")
                + " · " + (profile.isSpeaker() ? "Speaker" : "Earpiece"));
        muteButton.setText(profile.isMute() ? "Unmute" : "Mute");
        cameraButton.setText(profile.isCloseVideo() ? "Camera on" : "Camera off");
        speakerButton.setText(profile.isSpeaker() ? "Earpiece" : "Speaker");
    }

    private void showMembers() {
        membersView.removeAllViews();
        for (String account : members) {
            addMemberRow(account, account.equals(self) ? "me" : null);
        }
        for (String account : invited) {
            addMemberRow(account, "invited");
        }
    }

    private void addMemberRow(final String account, String note) {
        TextView row = new TextView(this);
        row.setPadding(0, dp(8), 0, dp(8));
        StringBuilder text = new StringBuilder(displayName(account));
        if (account.equals(caller)) {
            text.append(" (host)");
        }
        if (note != null) {
            text.append(" (").append(note).append(')');
        }
        row.setText(text);
        row.setTag(account);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamAVChatProfile.TeamAVChatBridge bridge = bridge();
                if (bridge != null && !left) {
                    bridge.getSingleMenu(account);
                }
            }
        });
        membersView.addView(row);
    }

    private void showTimer() {
        if (joinedAt < 0) {
            return;
        }
        long seconds = Math.max(0, (SystemClock.elapsedRealtime() - joinedAt) / 1000);
        timerView.setText(formatSeconds(seconds));
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    static String formatSeconds(long seconds) {
        long h = seconds / 3600;
        long m = (seconds / 60) % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    private String displayName(String account) {
        String name = null;
        ITeamDataProvider teams = AVChatKit.getTeamDataProvider();
        IUserInfoProvider users = AVChatKit.getUserInfoProvider();
        if (!teamId.isEmpty() && teams != null) {
            name = teams.getTeamMemberDisplayName(teamId, account);
        }
        if (TextUtils.isEmpty(name) && users != null) {
            name = users.getUserDisplayName(account);
        }
        return TextUtils.isEmpty(name) ? account : name;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private Button button(LinearLayout row, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static TeamAVChatProfile.TeamAVChatBridge bridge() {
        return TeamAVChatProfile.sharedInstance().getTeamAVChatBridge();
    }

    private static void addOnce(ArrayList<String> list, String account) {
        if (!list.contains(account)) {
            list.add(account);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
