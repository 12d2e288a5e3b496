/*
 * Tests IMSTeamAVChatBridge's rules by calling it directly and reading what reached the IM cloud
 * and the ApiServer. meetingOnServer creates a meeting through the app's MeetingCreateTask and
 * waits for the answer. It then loads the channel name, the channel id and a host activity into
 * the bridge, so later menu clicks send their controls to that meeting. controlsOf reads back the
 * controls the server recorded for a meeting number. Other tests cover invitation notifications,
 * ending without a member list, the team card, starting a call and the invite picker.
 */
package com.calrelor.im.droid.presentation.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.pojo.Meeting;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.MeetingCreateTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.extensions.activity.MeetingCreatActivity;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.demo.session.extension.TeamMeetingAttachment;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** IMSTeamAVChatBridge: who is invited and told, what each menu item and state sends. */
@RunWith(RobolectricTestRunner.class)
public class TeamAVChatBridgeRulesTest extends MeetingTestSupport {

    private static ArrayList<String> list(String... accounts) {
        // The copy is mutable, since the list from Arrays.asList is fixed-size.
        return new ArrayList<>(Arrays.asList(accounts));
    }

    /** A meeting on the API stand-in, made through the app's own task; the bridge is put in it. */
    private String meetingOnServer() {
        // The array carries the callback's result out, and waitFor pumps the looper until it is
        // filled.
        Meeting[] made = new Meeting[1];
        UseCaseHandler.getInstance().execute(new MeetingCreateTask(), UseCaseRequestFactory.buildMeetingCreateRequest("Weekly"),
                new UseCase.UseCaseCallback<UseCaseResponse<Meeting>>() {
                    public void onSuccess(UseCaseResponse<Meeting> response) {
                        made[0] = response.getData();
                    }

                    public void onError(String message) {
                        throw new AssertionError(message);
                    }
                });
        waitFor(() -> made[0] != null);
        bridge.updateChannelName(made[0].getChannelName());
        bridge.updateChannelId(made[0].getChannelId());
        // A plain launched Activity gives the bridge a context to show its dialogs and toasts in.
        bridge.updateContext(launch(Activity.class, new Intent()));
        return made[0].getChannelName();
    }

    private JSONArray controlsOf(String number) {
        return server.meeting(number).getJSONArray("controls");
    }

    @Test
    public void inviteesAreInvitedToTheTeamOrElseToTheMeetingNumber() {
        // With a team id set, the notification's teamId is the team. With an empty one it falls
        // back to the meeting number, here "100000007".
        bridge.updateTeamId(teamId);
        bridge.onInviteAccounts("100000007", "invite", 100000007L, list("bob"), "alice");
        bridge.updateTeamId("");
        bridge.onInviteAccounts("100000007", "invite", 100000007L, list("bob"), "alice");

        List<CustomNotification> inbox = NimCloud.notificationsOf("bob");
        // Bob's notifications are read in send order: index 0 is the team invite and index 1 the
        // fallback.
        assertEquals(2, inbox.size());
        JSONObject toTeam = JSONObject.parseObject(inbox.get(0).getContent());
        assertEquals(teamId, toTeam.getString("teamId"));
        assertEquals(100000007L, toTeam.getLongValue("room"));
        assertEquals(list("bob"), toTeam.getJSONArray("members").toJavaList(String.class));
        assertEquals("100000007", JSONObject.parseObject(inbox.get(1).getContent()).getString("teamId"));
        assertEquals("Alice invited you to a video meeting", inbox.get(0).getApnsText());
        // The invite has to push and reach offline devices as well.
        assertTrue(inbox.get(0).getConfig().enablePush);
        assertFalse(inbox.get(0).isSendToOnlineUserOnly());
    }

    @Test
    public void endingWithoutAMemberListDismissesTheMeetingAndTellsNobody() {
        String number = meetingOnServer();
        // Bob is online, so an empty inbox shows that nothing was sent, not that bob could not
        // receive it.
        NimCloud.addOnlineClient("bob", "android", 1, null);
        bridge.endMeeting(null);
        waitFor(() -> server.meeting(number) == null);
        assertTrue(NimCloud.notificationsOf("bob").isEmpty());
    }

    @Test
    public void onlyTheHostGetsTheMemberMenuAndEachItemSendsItsControl() {
        String number = meetingOnServer();
        // Counting shown dialogs first lets the test prove that none of the three calls below
        // opened one.
        int shown = ShadowDialog.getShownDialogs().size();
        // No menu appears with no caller, with bob as the caller targeting carol, or with alice as
        // the caller targeting herself.
        bridge.updateCaller("");
        bridge.getSingleMenu("bob");
        bridge.updateCaller("bob");
        bridge.getSingleMenu("carol");
        bridge.updateCaller("alice");
        bridge.getSingleMenu("alice");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        String[] items = {"Make host", "Turn on microphone", "Turn off microphone", "Turn on camera",
                "Turn off camera", "Remove from meeting"};
        // These are the expected control ids, in item order: Make host sends 21 and Remove from
        // meeting sends 4.
        int[] ids = {21, 18, 17, 16, 15, 4};
        for (int i = 0; i < items.length; i++) {
            bridge.getSingleMenu("bob");
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), items[i]);
            // A fresh effectively final copy for the lambda. Each click has to add exactly one
            // control, so after the third item the server holds three.
            int sent = i + 1;
            waitFor(() -> controlsOf(number).size() == sent);
            assertEquals(ids[i], controlsOf(number).getJSONObject(i).getIntValue("controlId"));
            assertEquals("bob", controlsOf(number).getJSONObject(i).getString("targetAccid"));
        }
    }

    @Test
    public void meetingMenuMutesEveryoneButEndsOnlyFromTheMeetingScreen() {
        String number = meetingOnServer();
        bridge.getMultiMenu();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mute all");
        // Mute all sends control 19 with targetRange 0 and an empty target list.
        waitFor(() -> controlsOf(number).size() == 1);
        JSONObject muteAll = controlsOf(number).getJSONObject(0);
        assertEquals(19, muteAll.getIntValue("controlId"));
        assertEquals(0, muteAll.getIntValue("targetRange"));
        assertTrue(muteAll.getJSONArray("targetAccid").isEmpty());

        bridge.getMultiMenu();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "End meeting");
        // The meeting is still on the server after End meeting is clicked from this menu.
        assertNotNull(server.meeting(number));
    }

    @Test
    public void onlyAGroupCallsNewRoomPostsItsCardToTheTeam() {
        TeamMessageActivity chat = openTeamChat();
        // With the third argument true, onCreateRoomSuccess posts a TeamMeetingAttachment card to
        // the team, seen here as bob's latest message.
        bridge.startAudioVideoCall(chat, AVChatType.VIDEO, true, true);
        bridge.updateTeamId(teamId);
        bridge.onCreateRoomSuccess(teamId, "100000007", 7L, list(), "alice");
        TeamMeetingAttachment card = (TeamMeetingAttachment) lastMessageOf("bob").getAttachment();
        assertEquals(teamId, card.getTeamId());
        assertEquals("100000007", card.getChannelName());
        assertEquals(7L, card.getChannelId());
        assertEquals("Alice started a video meeting", lastMessageOf("bob").getContent());

        // Comparing bob's history size before and after shows that the call started with false
        // posts nothing.
        int before = NimCloud.historyOf("bob").size();
        bridge.startAudioVideoCall(chat, AVChatType.VIDEO, false, true);
        bridge.onCreateRoomSuccess(teamId, "100000008", 8L, list(), "alice");
        assertEquals(before, NimCloud.historyOf("bob").size());
    }

    @Test
    public void startingACallNeedsNoOtherCallAndTakesTheTeamOnlyFromATeamChat() {
        Activity elsewhere = launch(Activity.class, new Intent());
        // Started outside a team chat, the meeting screen gets an empty teamId. is_create is read
        // with a default of true, so false proves the intent really carries false.
        bridge.startAudioVideoCall(elsewhere, AVChatType.VIDEO, false, false);
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingCreatActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("", join.getStringExtra("teamId"));
        assertFalse(join.getBooleanExtra("is_create", true));

        // While a one-to-one call is marked as running, the start is refused with a toast and no
        // activity.
        AVChatProfile.getInstance().setAVChatting(true);
        bridge.startAudioVideoCall(elsewhere, AVChatType.VIDEO, true, true);
        assertEquals("Leave the current call first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void invitingWithoutMemberIdsShowsAToastAndNoPicker() {
        bridge.updateContext(launch(Activity.class, new Intent()));
        bridge.getInvite(null);
        // The toast can come after an asynchronous load, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the data", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
