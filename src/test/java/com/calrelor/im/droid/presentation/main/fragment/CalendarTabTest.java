/*
 * Starts MainActivity with a team whose menu holds only the calendar entry, id 131. It checks the
 * React Native page mounted in the calendar tab and the native title above it. The page's title
 * and subtitle arrive through the bridge's setCalendarPageTitle, and a tap on the title is sent
 * back to JavaScript as an event. TabBarHelper's cache is cleared before and after so that the
 * tabs are built from this team.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.CalendarTestSupport;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The calendar tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest extends CalendarTestSupport {

    @After
    public void forgetTabs() {
        // The tab bar is cached across tests; clearing it keeps this team's menu from leaking into
        // the next test.
        TabBarHelper.clearCache();
    }

    @Test
    public void theCalendarTabShowsTheCalendarPageUnderTheTitleThePageSets() {
        Source.imdRepository.setTeam("{\"teamMemberId\":\"m1\",\"menuLayoutList\":[{\"id\":131,\"name\":\"Calendar\"}]}");
        // The cache is cleared after the team is set, so the tab bar is built from the team's
        // menu.
        TabBarHelper.clearCache();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of main-looper time let the React page mount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ReactRootView page = (ReactRootView) find(main.getWindow().getDecorView(), v -> v instanceof ReactRootView);
        // The calendar tab mounts its page with entrypoint 201.
        assertEquals(201, page.getAppProperties().getInt("entrypoint"));

        JsPromise promise = new JsPromise();
        bridge().setCalendarPageTitle(jsData("title", "May 2026", "subTitle", "Week 19"), promise);
        shadowOf(Looper.getMainLooper()).idle();
        // A null error means the promise was not rejected.
        assertNull(promise.error);
        TextView title = text(main, "May 2026");
        assertTrue(title.isShown());
        assertTrue(text(main, "Week 19").isShown());

        ((View) title.getParent()).performClick();
        ReactContext js = App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        List<ReactContext.EmittedEvent> events = js.getEmittedEvents();
        // The click is the last event emitted to JavaScript.
        assertEquals("EventCalendarNavTitleViewClicked", events.get(events.size() - 1).getName());
    }
}
