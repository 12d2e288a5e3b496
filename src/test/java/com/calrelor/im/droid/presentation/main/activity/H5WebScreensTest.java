/*
 * Checks that each mini-app web screen opens its page with the team token added, both from the
 * bridge's shortcut call and from a navigation push. Setup logs "me" into the IM cloud and stores
 * a team whose token is tk-me. It also points each screen's base URL constant at the page server
 * through pageUrl. It then builds MainActivity and resumes the React instance on it, so bridge
 * calls have a current activity. The opens helper follows one shortcut to its screen, compares the
 * URL the WebView loaded with the path the server received, requests a permission, then resumes
 * the main screen again so the next shortcut starts from the same state.
 */
package com.calrelor.im.droid.presentation.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.extensions.WebPageTestSupport;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.NimCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mini-app H5 screens open their pages, with the team's token, from the main screen and the bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5WebScreensTest extends WebPageTestSupport {

    private MainActivity main;

    @Before
    public void openMain() {
        // Resetting first keeps accounts and messages from an earlier test out of this one; the
        // account registration and login below depend on it.
        NimCloud.reset();
        NimCloud.registerAccount("me", "t-me", "Me");
        NimUIKit.login(new LoginInfo("me", "t-me"), null);
        DemoCache.setAccount("me");
        // The team's token field is what each expected URL carries as token=tk-me.
        Source.imdRepository.setTeam("{\"imAccid\":\"me\",\"teamMemberId\":\"m-me\",\"token\":\"tk-me\"}");
        // The screens read these constants when they build their URLs, so they must be set before
        // any screen is opened.
        Constants.Audit = pageUrl("/audit");
        Constants.mpShop = pageUrl("/shop");
        Constants.complianceCheck = pageUrl("/check");
        Constants.customer = pageUrl("/customer");
        Constants.appcenter = pageUrl("/apps");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bridge calls start screens from the resumed host activity, so the main screen is made
        // the React host before any test calls the bridge.
        App.getInstance().getReactNativeHost().getReactInstanceManager().onHostResume(main, null);
    }

    @Test
    public void shortcutsOpenEachScreenWithTheToken() throws Exception {
        // Audit keeps its base URL with no trailing slash and adds a hash route after the query;
        // the other four add a slash before the query.
        opens(221, AuditH5WebActivity.class, "/audit?token=tk-me#/auditRenderer/auditList");
        opens(241, StorePreH5WebActivity.class, "/shop/?token=tk-me");
        opens(251, StoreComplianceCheckH5WebActivity.class, "/check/?token=tk-me");
        opens(261, CustomerManagerH5WebActivity.class, "/customer/?token=tk-me");
        opens(291, AppCenterH5WebActivity.class, "/apps/?token=tk-me");
    }

    @Test
    public void auditFromTheBridgeAddsItsDataToTheUrl() throws Exception {
        // The inner data object is appended as a query to the hash route, and the space in "a 1"
        // comes out form-encoded as a plus, as the expected URL shows.
        bridge.navigationPush(body("{\"data\":{\"from\":\"audit\",\"entrypoint\":1,\"data\":{\"auditId\":\"a 1\"}}}"),
                new Answer());
        WebView view = webView(next(AuditH5WebActivity.class));
        assertEquals(pageUrl("/audit") + "?token=tk-me#/auditRenderer/auditList?auditId=a+1",
                shadowOf(view).getLastLoadedUrl());
    }

    /** The shortcut opens the screen, whose page loads with the given path and query, under no title bar. */
    private <T extends AppCompatActivity> void opens(int moduleId, Class<T> type, String pathAndQuery) throws Exception {
        bridge.execShortcuts(body("{\"data\":{\"moduleId\":" + moduleId + "}}"), new Answer());
        T screen = next(type);
        WebView view = webView(screen);
        assertEquals(pageUrl(pathAndQuery), shadowOf(view).getLastLoadedUrl());
        load(view);
        // The fragment is never sent to the server, so the expected path drops everything from #
        // on: "/audit?token=tk-me#/auditRenderer/auditList" becomes "/audit?token=tk-me".
        assertEquals(pathAndQuery.replaceAll("#.*", ""), pages.takeRequest().getPath());
        // The screen's class name is the failure message, so a failing shortcut names its screen.
        assertFalse(type.getSimpleName(), screen.getSupportActionBar().isShowing());
        // A page's permission request goes through the screen's React fragment to the system.
        ((PermissionAwareActivity) screen).requestPermissions(new String[]{Manifest.permission.CAMERA}, 7, (c, p, g) -> true);
        // Robolectric records the request instead of showing a dialog, so the first requested
        // permission must be the camera one passed in.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the queued starts leaves only the next shortcut's screen to be followed.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the system's permission dialog
        App.getInstance().getReactNativeHost().getReactInstanceManager().onHostResume(main, null); // back on the main screen
    }
}
