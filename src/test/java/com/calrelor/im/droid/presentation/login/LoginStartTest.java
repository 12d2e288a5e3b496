package com.calrelor.im.droid.presentation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calrelor.im.droid.presentation.AppStart;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nimlib.sdk.cloud.NimCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The login page: its loginSuccess logs in to the IM service with the team's account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    private AppStart app;

    @Before
    public void setUp() throws Exception {
        app = new AppStart();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void loginSuccessLogsInToImAndOpensTheMainScreenWithItsTabs() {
        app.launch();
        LoginActivity login = app.next();

        AppStart.JsPromise reply = AppStart.loginSuccess(AppStart.team(AppStart.ACCOUNT, AppStart.IM_TOKEN));
        MainActivity main = app.next();

        // Comparing through String.valueOf passes for any resolved value whose text is exactly
        // this JSON.
        assertEquals("{\"success\":true}", String.valueOf(reply.resolved));
        assertEquals(AppStart.ACCOUNT, NimCloud.currentAccount());
        assertEquals(AppStart.ACCOUNT, Preferences.getUserAccount());
        assertEquals(AppStart.IM_TOKEN, Preferences.getUserToken());
        assertEquals(AppStart.ACCOUNT, DemoCache.getAccount());
        assertTrue(login.isDestroyed());
        assertTrue(AppStart.visibleTexts(main).containsAll(
                Arrays.asList("CalrelorReactNative(Workbench)", "Workbench", "Messages", "Contacts", "Me", "More")));
    }

    @Test
    public void aRefusedImLoginLeavesTheUserOnTheLoginPage() {
        app.launch();
        LoginActivity login = app.next();

        AppStart.loginSuccess(AppStart.team(AppStart.ACCOUNT, "stale-token"));
        // No next() call follows here to drive the work, so idle() runs the pending main-thread
        // tasks before the checks.
        AppStart.idle();

        assertFalse(login.isFinishing());
        // Peeking, not taking, shows that no activity start was recorded after the login screen
        // was taken.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(NimCloud.currentAccount());
        assertNull(Preferences.getUserAccount());
        // Only asks that the latest toast's text contain 302.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("302"));
    }
}
