/*
 * Covers page navigation through the bridge. navigationPush starts an RnActivity for an entry
 * point and keeps the caller's promise on a stack; navigationPop, navigationPopTopN and
 * navigationPopToRoot close pages and settle those promises, newest first. It also checks titles,
 * orientation, shortcuts from the main screen, mini-app tasks, and the single-instance page that
 * keeps its own fragment stack. Pages started by a push are built from the captured intent with
 * openPage, so each test decides when every page exists.
 */
package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.main.fragment.MineFragment;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.rn.SingleInstanceRNActivity;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Arrays;

/** Moving between pages, and the stack of openers' promises the pops settle. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNavigationTest extends BridgeTestSupport {

    @Test
    public void pushOpensPageForEntryPointAndPopAnswersItsOpener() {
        RnActivity opener = openPage(81);
        // This first push is never popped here, which shows that a pop settles only the newest
        // opener.
        Answer first = call(bridge::navigationPush, map("entrypoint", 300));
        Answer push = call(bridge::navigationPush, map("entrypoint", 500, "navigationTitle", "Tasks", "data", map("id", "x")));
        Intent intent = shadowOf(opener).getNextStartedActivity();
        Bundle options = intent.getBundleExtra("launchOptions");
        assertEquals(RnActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(500, options.getInt("entrypoint"));
        // Scene is main for a push from an ordinary page; a page in a mini-app task gets miniApp
        // instead.
        assertEquals("main", options.getString("Scene"));
        // data is passed on as JSON text.
        assertEquals("{\"id\":\"x\"}", options.getString("data"));
        // The push promise stays open until the pushed page pops.
        assertEquals(0, push.settled);

        RnActivity page = openPage(intent);
        assertEquals("Tasks", page.getToolBar().getTitle());
        call(bridge::navigationSetTitle, map("title", "Renamed"));
        assertEquals("Renamed", page.getToolBar().getTitle());

        // navigationPop finishes the top page and settles its opener's promise with the pop's map,
        // while the older opener stays open.
        call(bridge::navigationPop, map("picked", "y"));
        assertTrue(page.isFinishing());
        assertEquals("y", push.data().getString("picked"));
        assertEquals(0, first.settled);
    }

    @Test
    public void popTopNClosesThatManyPagesAndAnswersTheNewestOpeners() {
        RnActivity root = openPage(81);
        Answer a = call(bridge::navigationPush, map("entrypoint", 300));
        Answer b = call(bridge::navigationPush, map("entrypoint", 500));
        Answer c = call(bridge::navigationPush, map("entrypoint", 502));
        RnActivity below = openPage(500);
        RnActivity top = openPage(502);

        // Popping two settles the two newest promises, c and b, and leaves a.
        call(bridge::navigationPopTopN, map("top", 2));
        assertEquals(1, c.settled);
        assertEquals(1, b.settled);
        assertEquals(0, a.settled);
        assertTrue(top.isFinishing());
        // The close goes down the chain of pages through their results: one more page, not two.
        Intent result = shadowOf(top).getResultIntent();
        // Each page's result intent is handed to the page below it; below finishes and root does
        // not, so exactly two pages close.
        below.onActivityResult(RnActivity.RNACVIVITY_REQUEST_SEND, Activity.RESULT_OK, result);
        assertTrue(below.isFinishing());
        root.onActivityResult(RnActivity.RNACVIVITY_REQUEST_SEND, Activity.RESULT_OK, shadowOf(below).getResultIntent());
        assertFalse(root.isFinishing());

        // Asking for more pages than remain still settles the last promise, a.
        call(bridge::navigationPopTopN, map("top", 5));
        assertEquals(1, a.settled);
    }

    @Test
    public void popToRootOpensTheMainScreenAndAnswersEveryOpener() {
        openPage(81);
        Answer a = call(bridge::navigationPush, map("entrypoint", 300));
        Answer b = call(bridge::navigationPush, map("entrypoint", 500));
        RnActivity page = openPage(500);

        // popToRoot settles every stacked promise with the same map and starts MainActivity from
        // the page.
        call(bridge::navigationPopToRoot, map("done", true));
        assertTrue(a.data().getBoolean("done") && b.data().getBoolean("done"));
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orientationFollowsThePage() {
        RnActivity page = openPage(800);
        // Orientation 2 gives landscape and 1 gives portrait.
        call(bridge::setInterfaceOrientation, map("orientation", 2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        call(bridge::setInterfaceOrientation, map("orientation", 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    public void shortcutFromMainScreenOpensItsPage() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With entryPoint, execShortcuts opens that page from the main screen, passing action as
        // JSON data; with neither entryPoint nor moduleId the call is rejected.
        call(bridge::execShortcuts, map("entryPoint", 502, "action", map("taskId", "t9")));
        Bundle options = shadowOf(main).getNextStartedActivity().getBundleExtra("launchOptions");
        assertEquals(502, options.getInt("entrypoint"));
        assertEquals("{\"taskId\":\"t9\"}", options.getString("data"));
        assertEquals("entryPoint && moduleId all nil", call(bridge::execShortcuts, map()).message);
    }

    @Test
    public void shortcutToAModuleShowsItsReactTab() {
        signIn();
        JSONObject team = JSON.parseObject(TEAM);
        // The main screen builds its tabs from menuLayoutList, which here holds a Chat tab and a
        // Mine tab.
        team.put("menuLayoutList", JSON.parseArray("[{\"id\":111,\"name\":\"Chat\"},{\"id\":161,\"name\":\"Mine\"}]"));
        Source.imdRepository.setTeam(team.toJSONString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        call(bridge::execShortcuts, map("moduleId", TabBarHelper.TabBarItemType.MINE.getValue()));
        // The Mine tab's React fragment must be resumed and show entry point 81; if there is no
        // MineFragment, the test fails.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MineFragment) {
                IDMReactFragment page = ((MineFragment) tab).getReactFragment();
                assertTrue(page.isResumed());
                assertEquals(81, page.requireArguments().getBundle("arg_launch_options").getInt("entrypoint"));
                return;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    @Test
    public void pageInAMiniAppTaskIsToldSoAndBackHomeMovesTheTaskBack() {
        RnActivity page = openPage(600);
        ActivityManager manager = (ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE);
        // Task 7 is based on MainActivity and the page's own task on RnActivity; with these tasks,
        // a push from the page is sent with Scene miniApp.
        shadowOf(manager).setAppTasks(Arrays.asList(task(7, MainActivity.class), task(page.getTaskId(), RnActivity.class)));

        call(bridge::navigationPush, map("entrypoint", 601));
        assertEquals("miniApp", shadowOf(page).getNextStartedActivity().getBundleExtra("launchOptions").getString("Scene"));
        call(bridge::backHomeFromMiniApp, null);
        assertTrue(shadowOf(page).isTaskMovedToBack());
    }

    /**
     * Builds an AppTask through Robolectric whose task info reports the given id and base
     * activity.
     */
    private static ActivityManager.AppTask task(int id, Class<?> base) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.id = id;
        info.baseActivity = new ComponentName(App.getInstance(), base);
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(info);
        return task;
    }

    @Test
    public void singleInstancePageKeepsItsOwnStack() {
        // The MineIndex bundle carries entry point 81, which the first fragment is checked for
        // below.
        Bundle options = IMDReactBridgeEntryPoint.MineIndex.getBundle(false);
        options.putString("navigationTitle", "Share");
        RnActivity opener = openPage(21);
        SingleInstanceRNActivity.start(opener, options);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        SingleInstanceRNActivity page = Robolectric.buildActivity(SingleInstanceRNActivity.class, intent).setup().get();

        FragmentManager fragments = page.getSupportFragmentManager();
        // The first page is added under tag 2 without a back-stack entry, and the activity becomes
        // the React context's current activity.
        assertEquals(0, fragments.getBackStackEntryCount());
        IDMReactFragment first = (IDMReactFragment) fragments.findFragmentByTag("2");
        assertEquals(81, first.requireArguments().getBundle("arg_launch_options").getInt("entrypoint"));
        assertEquals("Share", page.getToolBar().getTitle());
        assertSame(page, react.getCurrentActivity());

        // With only one page in its stack, a pop finishes the whole activity.
        call(bridge::navigationPop, null);
        assertTrue(page.isFinishing());
    }
}
