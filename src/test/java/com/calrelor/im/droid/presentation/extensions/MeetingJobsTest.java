/*
 * Tests the meeting and call flows under Robolectric, each started from the screen or bridge call
 * that starts it in the app. A created meeting posts a TeamMeetingAttachment card to the team, and
 * its channelName is the meeting number used to look it up on the fake server. Host actions,
 * ending, joining from a card, invitations and the contact picker are checked through screen
 * texts, the server's meeting record and the newest custom notification each account received. A
 * camera test runs the create screen's preview surface through background and foreground.
 * Bridge-started one-to-one calls are checked to allow only one call at a time.
 */
package com.calrelor.im.droid.presentation.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeModule;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.extensions.activity.MeetingCreatActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.netease.nim.demo.session.ChatTestSupport;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;
import com.netease.nim.demo.session.extension.TeamMeetingAttachment;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The meeting and call jobs, each from the screen or bridge call the app starts it with. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest extends MeetingTestSupport {

    /**
     * Searches and clicks go through the decor view, so they reach the whole window.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Host menus open as dialogs, so items are clicked by text in the most recent dialog.
     */
    private static void clickInDialog(String item) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    private static JSONObject lastNotificationOf(String account) {
        List<CustomNotification> inbox = NimCloud.notificationsOf(account);
        // Returns the newest custom notification of the account, parsed as JSON, or null when
        // there is none.
        return inbox.isEmpty() ? null : JSONObject.parseObject(inbox.get(inbox.size() - 1).getContent());
    }

    private IMDReactBridgeModule bridgeModuleOn(Activity host) {
        ReactInstanceManager manager = App.getInstance().getReactNativeHost().getReactInstanceManager();
        // The React context is created first and then resumed with the given activity as host, so
        // the module fetched next acts on that activity.
        manager.createReactContextInBackground();
        manager.onHostResume(host, null);
        return manager.getCurrentReactContext().getNativeModule(IMDReactBridgeModule.class);
    }

    /**
     * Discards promise results; the tests check effects on screens and notifications instead.
     */
    private static final Promise IGNORED = new Promise() {
        public void resolve(Object value) {
        }

        public void reject(String code, String message) {
        }

        public void reject(String code, String message, WritableMap userInfo) {
        }
    };

    /**
     * Builds a map from alternating keys and values, for example map("a", 1, "b", 2) gives {a=1,
     * b=2}; keys must be Strings and the count must be even, or the cast or the index kv[i + 1]
     * fails.
     */
    private static Map<String, Object> map(Object... kv) {
        // The true argument makes fastjson keep keys in insertion order.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    @Test
    public void meetingCreatedFromTheTeamChatReachesTheTeamAndItsHostControlsIt() {
        TeamAVChatActivity meeting = createMeeting("Weekly");

        // The card lands in the last message of "bob", a team member, with the team, subject and
        // sender filled in.
        TeamMeetingAttachment card = (TeamMeetingAttachment) lastMessageOf("bob").getAttachment();
        assertEquals(teamId, card.getTeamId());
        assertEquals("Weekly", card.getMeetingSubject());
        assertEquals("alice", card.getFrom());
        String number = card.getChannelName();
        // The creator is listed as host and as the current user.
        assertNotNull(findText(screen(meeting), "Alice (host) (me)"));
        for (IMMessage sent : NimCloud.historyOf("alice")) {
            assertEquals(teamId, sent.getSessionId()); // no card to another team, or to none
        }

        // The single-member menu for "bob" opens a dialog, and turning on his microphone records a
        // control on the server's meeting.
        bridge.getSingleMenu("bob");
        clickInDialog("Turn on microphone");
        waitFor(() -> !server.meeting(number).getJSONArray("controls").isEmpty());
        JSONObject control = server.meeting(number).getJSONArray("controls").getJSONObject(0);
        // The control must carry controlId 18 and the target account.
        assertEquals(18, control.getIntValue("controlId"));
        assertEquals("bob", control.getString("targetAccid"));
    }

    /** The screen's preview surface goes as the screen goes to the background, and comes back. */
    private static void toTheBackgroundAndBack(MeetingCreatActivity create) {
        // The shadow's fake holder stands in for the surface, so the screen's own callbacks can be
        // driven by hand.
        ShadowSurfaceView.FakeSurfaceHolder surface =
                shadowOf((SurfaceView) create.findViewById(R.id.surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            // Creating, destroying and creating the surface again plays going to the background
            // and back, and leaves the surface present.
            callback.surfaceCreated(surface);
            callback.surfaceDestroyed(surface);
            callback.surfaceCreated(surface);
        }
    }

    @Test
    public void theCreateScreensPreviewComesBackFromTheBackgroundAndEndsWithTheScreen() {
        // Without a front camera the screen shows the avatar alone.
        toTheBackgroundAndBack(launch(MeetingCreatActivity.class, new Intent(app, MeetingCreatActivity.class)));

        // A front camera is registered at index 0 before the screen is built, so the screen opens
        // it.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<MeetingCreatActivity> create = Robolectric.buildActivity(MeetingCreatActivity.class).setup();
        // The open camera is read from the screen's mCamera field by reflection.
        Camera camera = ReflectionHelpers.getField(create.get(), "mCamera");
        toTheBackgroundAndBack(create.get());
        // After the cycle the preview runs again, and the camera stays held until the screen is
        // destroyed.
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(shadowOf(camera).isReleased());
        create.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void memberJoinsFromTheCardInTheTeamChatAndLeavesWhenTheHostEndsIt() {
        // The card data is built by hand: channelId 7 and channelName "100000007", which the chat
        // shows as the meeting number.
        JSONObject data = (JSONObject) JSONObject.toJSON(map("teamId", teamId, "channelId", 7L, "channelName", "100000007",
                "meetingSubject", "Weekly", "duration", 1L, "from", "alice", "fromNick", "Alice", "scene", "team"));
        TeamMeetingAttachment card = new TeamMeetingAttachment();
        card.setData(data);
        NimCloud.as("alice").send(MessageBuilder.createCustomMessage(teamId, SessionTypeEnum.Team, card));
        // The card is sent as "alice", then the test logs in as "bob" to see it as a member.
        login("bob");

        TeamMessageActivity chat = openTeamChat();
        assertNotNull(findText(screen(chat), "Meeting number : 100000007"));
        // Clicking the subject on the card joins the meeting.
        click(screen(chat), "Weekly");
        TeamAVChatActivity meeting = launchStarted(TeamAVChatActivity.class);
        assertNotNull(findText(screen(meeting), "100000007"));
        assertNotNull(findText(screen(meeting), "Me (me)"));
        assertTrue(TeamAVChatProfile.sharedInstance().isTeamAVChatting());

        // A type 2001 notification with id 7 and the same channelName closes the member's meeting
        // screen and clears the in-meeting state.
        NimCloud.as("alice").sendNotification("bob", SessionTypeEnum.P2P,
                "{\"type\":2001,\"id\":7,\"channelName\":\"100000007\"}", true);
        assertTrue(meeting.isFinishing());
        assertFalse(TeamAVChatProfile.sharedInstance().isTeamAVChatting());
    }

    /** The server posts the close-meeting message to the team; each member's chat then shows the card ended. */
    @Test
    public void hostEndsTheMeetingForEveryInviteeAndTheTeamChatShowsItEnded() {
        // "bob" gets an online android client before the meeting, and the broadcast below then
        // invites him.
        NimCloud.addOnlineClient("bob", "android", 1, null);
        TeamAVChatActivity meeting = createMeeting("Weekly");
        String number = ((TeamMeetingAttachment) lastMessageOf("bob").getAttachment()).getChannelName();
        // The broadcast names the accounts to invite, and the screen then lists "bob" as invited.
        app.sendBroadcast(new Intent("TeamAVChatBridge_COMMAND_BroadcastService").putExtra("accounts", new String[]{"bob"}));
        waitFor(() -> findText(screen(meeting), "Bob (invited)") != null);

        click(screen(meeting), "Host menu");
        // Ending the meeting removes it from the server and sends each invitee a notification with
        // the meeting's id and number.
        clickInDialog("End meeting");
        waitFor(() -> server.meeting(number) == null);
        JSONObject end = lastNotificationOf("bob");
        assertEquals(7, end.getIntValue("id"));
        assertEquals(number, end.getString("channelName"));
        assertTrue(meeting.isFinishing());

        assertShownEnded(teamChat); // my chat, open meanwhile: the server's messages came back to it
        // Logging in as "bob" and opening the team chat afresh must show the same ended card.
        login("bob");
        assertShownEnded(openTeamChat());
    }

    /** The chat shows the close-meeting message and, above it, the meeting's card as ended. */
    private static void assertShownEnded(Activity chat) {
        RecyclerView rows = ChatTestSupport.list(chat);
        // Two rows are expected: the meeting card and the close-meeting message.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        ChatTestSupport.row(rows, 1); // laid out
        assertNotNull(findText(rows, "The meeting Weekly has ended"));
        // The card's root view is two parents above the subject text.
        View card = (View) findText(rows, "Weekly").getParent().getParent();
        ImageView background = card.findViewById(R.id.team_meeting_bg);
        // An ended card uses the hang-up background resource.
        assertEquals(R.drawable.team_meeting_hangup_bg, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoAndAudioCallsFromTheBridgeOpenTheCallScreenOneAtATime() {
        // An RnActivity with empty launchOptions hosts the bridge module.
        IMDReactBridgeModule module = bridgeModuleOn(launch(RnActivity.class,
                new Intent().putExtra("launchOptions", new Bundle())));
        module.sendVideoCall(Arguments.makeNativeMap(map("data", map("userId", "bob"))), IGNORED);
        AVChatActivity call = launchStarted(AVChatActivity.class);
        // The call screen gets the call type in the call_type extra, here VIDEO.
        assertEquals(AVChatType.VIDEO.getValue(), call.getIntent().getIntExtra("call_type", 0));
        assertTrue(AVChatProfile.getInstance().isAVChatting());

        module.sendAudioCall(Arguments.makeNativeMap(map("data", map("userId", "bob"))), IGNORED);
        // While a call is running, a second call only shows a toast and starts no activity.
        assertEquals("You are already in a call", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        click(screen(call), "Hang up");
        // After hanging up, a new audio call opens the call screen again.
        module.sendAudioCall(Arguments.makeNativeMap(map("data", map("userId", "bob"))), IGNORED);
        assertEquals(AVChatType.AUDIO.getValue(), launchStarted(AVChatActivity.class).getIntent().getIntExtra("call_type", 0));
    }

    @Test
    public void invitationRingsOnTheMeetingChannelAndCanBeAnsweredOrDeclined() {
        login("bob");
        // "bob" is logged in and also has a web client online.
        NimCloud.addOnlineClient("bob", "web", 16, null);
        // buildContent makes the invitation for channel 100000007 in teamId, inviting "bob", with
        // subject "Sales", from "alice".
        String invitation = TeamAVChatProfile.sharedInstance().buildContent("invite", 100000007L, teamId,
                new ArrayList<>(Collections.singletonList("bob")), "Sales", "alice");
        NimCloud.as("alice").sendNotification("bob", SessionTypeEnum.P2P, invitation, false);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The invitation is posted on a channel named "Video meeting invitations", as one active
        // notification.
        assertEquals("Video meeting invitations",
                notifications.getNotificationChannel("nim_team_avchat_tip_channel_001").getName().toString());
        assertEquals(1, shadowOf(notifications).getActiveNotifications().length);

        TeamAVChatActivity ringing = launchStarted(TeamAVChatActivity.class);
        click(screen(ringing), "Answer");
        assertNotNull(findText(screen(ringing), "Me (me)"));
        // After answering, the screen lists the user, the newest notification of "bob" has
        // actionType reject, and the ringing notification is gone.
        assertEquals("reject", lastNotificationOf("bob").getString("actionType"));
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
        click(screen(ringing), "Hang up");

        NimCloud.as("alice").sendNotification("bob", SessionTypeEnum.P2P, invitation, false);
        ringing = launchStarted(TeamAVChatActivity.class);
        // Declining closes the ringing screen, leaves no meeting running and clears the
        // notification.
        click(screen(ringing), "Decline");
        assertTrue(ringing.isFinishing());
        assertFalse(TeamAVChatProfile.sharedInstance().isTeamAVChatting());
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
    }

    @Test
    public void invitingFromTheMeetingGoesThroughThePickerAndReturnsToTheMeeting() {
        TeamAVChatActivity meeting = createMeeting("Weekly");
        click(screen(meeting), "Invite");
        RnActivity picker = launchStarted(RnActivity.class);
        // The invite button opens the RN contact picker with Return2TeamAVChat set in its
        // launchOptions.
        assertTrue(picker.getIntent().getBundleExtra("launchOptions").getBoolean(Constants.Return2TeamAVChat));

        // Finishing the picker with one member and confirmTitle "Invite" invites that member to
        // the running meeting.
        bridgeModuleOn(picker).chooseContactFinish(Arguments.makeNativeMap(map(
                "data", map("members", Arrays.asList(map("imAccid", "bob"))),
                "context", map("data", map("confirmTitle", "Invite")))), IGNORED);
        waitFor(() -> findText(screen(meeting), "Bob (invited)") != null);
        // The invitee's newest notification has id 3.
        assertEquals(3, lastNotificationOf("bob").getIntValue("id"));

        picker.finish();
        assertTrue(TeamAVChatProfile.sharedInstance().isTeamAVChatting());
        // With a meeting still running, starting a call brings back TeamAVChatActivity instead of
        // a new call.
        bridge.startAudioVideoCall(picker, AVChatType.VIDEO, true, true);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(TeamAVChatActivity.class.getName(), back.getComponent().getClassName());
        // The returned intent's flags are exactly FLAG_ACTIVITY_SINGLE_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }
}
