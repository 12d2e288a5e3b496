/*
 * Drives the whole app through AppStart, which each test builds fresh and stops in tearDown. A
 * start from a saved login runs signIn, then startProcess, then launch, and next returns the
 * activity that start opened. The tests cover four cases: a saved login that reaches MainActivity
 * and its four tabs, a logout through the React bridge, a return to the foreground, and a saved
 * login that the IM service refuses. Logout must clear the IM login, the saved account and the
 * socket. The return to the foreground must send a heartbeat, reopen the socket and log in to IM
 * again.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.WebSocketHandler;
import com.calrelor.im.droid.presentation.AppStart;
import com.calrelor.im.droid.presentation.login.LoginActivity;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: reached straight from a saved login, its tabs, logout, and the app coming back
 * to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    private AppStart app;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own AppStart, and tearDown stops it.
        app = new AppStart();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void aSavedLoginGoesStraightToTheMainScreenWhereEachTabShowsItsPage() {
        app.signIn();
        app.startProcess();
        // The message is sent before the launch so the chat tab has something to show; "Lunch?" is
        // the text that identifies that tab below.
        NimCloud.as("bob").sendText(AppStart.ACCOUNT, SessionTypeEnum.P2P, "Lunch?");

        app.launch();
        MainActivity main = app.next();

        assertEquals(AppStart.ACCOUNT, NimCloud.currentAccount());
        // The text expected on each tab, in bar order: three tabs show React views named by their
        // module, and the chat tab shows the last message.
        String[] pages = {"CalrelorReactNative(Workbench)", "Lunch?", "CalrelorReactNative(TeamIndex)",
                "CalrelorReactNative(MineIndex)"};
        RecyclerView tabBar = main.findViewById(R.id.tab_recycler_view);
        for (int i = 0; i < pages.length; i++) {
            tabBar.getChildAt(i).performClick();
            AppStart.idle();
            List<String> shown = AppStart.visibleTexts(main);
            assertTrue(shown.toString(), shown.contains(pages[i]));
            // Each tab must show its own text and none of the others', so a tab that leaves an
            // earlier page visible fails here.
            for (int j = 0; j < pages.length; j++) {
                assertEquals(shown.toString(), i == j, shown.contains(pages[j]));
            }
        }
    }

    @Test
    public void logoutFromTheMainScreenGoesBackToLoginAndTheNextStartAsksAgain() {
        app.signIn();

        AppStart.JsPromise reply = new AppStart.JsPromise();
        // Logout through the bridge with no arguments; reply records what the promise resolves to.
        AppStart.bridge().logout(null, reply);
        assertEquals(LoginActivity.class, app.next().getClass());

        assertEquals("{\"success\":true}", String.valueOf(reply.resolved));
        assertEquals(null, NimCloud.currentAccount());
        assertEquals("", Preferences.getUserAccount());
        // The socket must refuse to send once logout is done.
        assertFalse(WebSocketHandler.getInstance().send("still there?"));
        // A new start after logout has no saved account, so it must open the login screen again.
        app.startProcess();
        app.launch();
        assertEquals(LoginActivity.class, app.next().getClass());
    }

    @Test
    public void backInTheForegroundTheAppBeatsOpensItsSocketAndLogsInToImAgain() {
        app.signIn();
        // Waits for a first heartbeat and a working socket, so the requests kept below are the
        // ones from before the app went to the background.
        AppStart.waitFor(() -> app.server.lastRequest("/user/heart") != null
                && WebSocketHandler.getInstance().send("hello"), "no heartbeat or socket");
        app.home();
        WebSocketHandler.getInstance().close(); // the connection was lost meanwhile
        // Kept by reference: the wait below needs a newer request, not just any request to the
        // same path.
        RecordedRequest heart = app.server.lastRequest("/user/heart");
        RecordedRequest socket = app.server.lastRequest("/socket");
        List<StatusCode> statuses = new ArrayList<>();
        Observer<StatusCode> observer = statuses::add;
        // Passing true registers the observer, so every online status change from here on is added
        // to statuses.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, true);

        app.returnToApp();

        AppStart.waitFor(() -> app.server.lastRequest("/user/heart") != heart
                && app.server.lastRequest("/socket") != socket, "no heartbeat or socket");
        assertEquals(AppStart.API_TOKEN, app.server.lastRequest("/user/heart").getHeader("token"));
        // Exactly one drop to unlogged, then one new login; any extra status change would fail the
        // comparison.
        assertEquals(Arrays.asList(StatusCode.UNLOGIN, StatusCode.LOGINED), statuses);
        assertEquals(AppStart.ACCOUNT, NimCloud.currentAccount());
    }

    @Test
    public void aSavedLoginTheImServiceRefusesEndsOnTheLoginPage() {
        app.signIn();
        // Changing the token the IM service holds for the account makes the saved one no longer
        // valid for login.
        app.imTokens.put(AppStart.ACCOUNT, "changed elsewhere");
        app.startProcess();

        app.launch();

        assertEquals(LoginActivity.class, app.next().getClass());
        // The refused login must also clear the saved account, not just show the login page.
        assertEquals("", Preferences.getUserAccount());
    }
}
