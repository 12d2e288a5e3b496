/*
 * Shared setup for the meeting tests. Before each test it rebuilds the IM cloud with alice and bob
 * in team Sales, runs the app's onCreate against that cloud and clears both call flags. It also
 * grants camera and microphone, starts an ApiServer, points Constants.UserApi at it and signs
 * alice in on every side. The helpers drive real activities: launchStarted turns the next intent
 * the app starts into a running activity, and waitFor pumps the main looper until answers from
 * other threads arrive. Every launched controller is recorded so teardown can destroy whatever is
 * still alive before the server stops.
 */
package com.calrelor.im.droid.presentation.extensions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import android.widget.EditText;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.extensions.activity.MeetingCreatActivity;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.standin.ApiServer;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A fresh IM cloud (alice and bob in team "Sales") with the app's start-up registrations run on
 * it, the API stand-in signed in for the logged-in account, and camera and microphone granted.
 */
public abstract class MeetingTestSupport {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final IMSTeamAVChatBridge bridge = IMSTeamAVChatBridge.getInstance();
    protected ApiServer server;
    protected String teamId;
    /** The team chat createMeeting started from. */
    protected TeamMessageActivity teamChat;
    /**
     * Filled by launch, so tearDownMeetingWorld can finish the lifecycle of every activity a test
     * opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpMeetingWorld() throws Exception {
        // The cloud is reset and filled before App.onCreate, so the app's start-up registrations
        // run against this test's accounts and team.
        NimCloud.reset();
        NimCloud.registerAccount("alice", "ta", "Alice");
        NimCloud.registerAccount("bob", "tb", "Bob");
        teamId = NimCloud.createTeam("Sales", "alice", "bob");
        ((App) app).onCreate();
        // Both call profiles come from shared instances that can keep a true flag from an earlier
        // test, and a set flag makes starting a call show a toast instead.
        TeamAVChatProfile.sharedInstance().setTeamAVChatting(false);
        AVChatProfile.getInstance().setAVChatting(false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The server has to run before url() is read, and Constants.UserApi has to point at it
        // before login or any app request.
        server = new ApiServer();
        server.start();
        Constants.UserApi = server.url();
        server.addMember("alice", "m-alice", "Alice");
        server.addMember("bob", "m-bob", "Bob");
        // Login comes last because it needs both the cloud accounts and the running server.
        login("alice");
    }

    @After
    public void tearDownMeetingWorld() throws Exception {
        // Activities already destroyed during the test are skipped; the rest go through pause,
        // stop and destroy in that order.
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Clearing the token keeps the next test from starting with this test's account signed in.
        ApiModel.getInstance().setToken(null);
        server.shutdown();
    }

    protected void login(String account) {
        // The password is "t" plus the account's first letter, which matches the tokens registered
        // in setUp: "alice" gives "ta" and "bob" gives "tb".
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, "t" + account.charAt(0)));
        // The same account goes into the demo cache, the app's API token and the server's sign-in
        // table (token "tok-alice" for alice), so the IM side and the API side agree on who is
        // signed in.
        DemoCache.setAccount(account);
        ApiModel.getInstance().setToken("tok-" + account);
        server.signIn("tok-" + account, account);
    }

    protected TeamMessageActivity openTeamChat() {
        SessionHelper.startTeamSession(app, teamId);
        return launchStarted(TeamMessageActivity.class);
    }

    /** From the team chat's "+" menu, its meeting action: create a meeting on this topic and enter it. */
    protected TeamAVChatActivity createMeeting(String topic) {
        teamChat = openTeamChat();
        // The "+" is clicked by its text, and the meeting action is expected as the popup's last
        // item; the title check fails the test if the menu order changes.
        click(teamChat.getWindow().getDecorView(), "+");
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem meeting = actions.getMenu().getItem(actions.getMenu().size() - 1);
        assertEquals(app.getString(R.string.input_panel_meeting), meeting.getTitle().toString());
        // The item is chosen through the menu's own click listener, the path a tap would take.
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(meeting);
        MeetingCreatActivity create = launchStarted(MeetingCreatActivity.class);
        ((EditText) create.findViewById(R.id.content_text)).setText(topic);
        create.findViewById(R.id.commit_btn).performClick();
        return launchStarted(TeamAVChatActivity.class);
    }

    protected static IMMessage lastMessageOf(String account) {
        List<IMMessage> history = NimCloud.historyOf(account);
        // Returns null rather than throwing when the account has no messages.
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Opens the activity the app starts next of this class (earlier starts are skipped). */
    protected <T extends Activity> T launchStarted(Class<T> cls) {
        // A one-slot array carries the match out of the lambda, which can capture only effectively
        // final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains the queue of started intents. Intents for other classes are
            // consumed and lost to later callers, and an implicit intent with a null component
            // never matches.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(cls, found[0]);
    }

    /** Runs the main looper until the condition holds (the API calls answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds from the first call. Each pass runs all due main-looper
        // tasks, then yields so that threads answering API calls can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** The first view under root showing exactly this text, or null. */
    protected static TextView findText(View root, String text) {
        // The search is depth-first, a parent before its children and children in index order.
        // contentEquals compares the shown CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or its nearest clickable parent (a chat row's content). */
    protected static void click(View root, String text) {
        TextView view = findText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        View target = view;
        // Climbs to the nearest ancestor with a click listener. The loop stops at the root, whose
        // parent is not a View, and the root then gets the click even without a listener.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Idling afterwards lets the work posted by the click run before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
