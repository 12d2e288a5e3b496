/*
 * Tests how calendar sync changes from the server reach the phone's calendar provider under
 * Robolectric. Changes either go through the running app with serverChanges, followed by waitFor
 * polling, or straight into UpdateCalendarOrEventTask through apply. In these tests the first
 * number of change and event selects the operation: 1 adds a calendar or event, 2 updates it and 3
 * deletes it. Every test starts from the state syncOn sets up. The tests check provider rows, the
 * fake server's requests, events emitted to JavaScript and system notifications.
 */
package com.calrelor.im.droid.presentation.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.UpdateCalendarOrEventTask;
import com.calrelor.im.droid.domian.repository.IMDRepository;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.extensions.enums.CalendarSync;
import com.calrelor.im.droid.presentation.utilities.CalendarTestSupport;
import com.facebook.react.bridge.ReactContext;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The server's calendar sync messages and UpdateCalendarOrEventTask, which applies them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest extends CalendarTestSupport {

    /**
     * Before each test the user is logged in, calendar permission is granted and the sync setting
     * is OPEN, so a test that wants sync off must switch it off itself.
     */
    @Before
    public void syncOn() {
        login();
        grantCalendar();
        Source.imdRepository.setField(IMDRepository.FIELD_CALENDAR_SYNC, CalendarSync.OPEN.getValue());
    }

    /**
     * Runs the task on the test thread with a null argument, so its effect is visible on the next
     * line without waitFor.
     */
    private static void apply(JSONObject change) {
        new UpdateCalendarOrEventTask(change).executeUseCase(null);
    }

    @Test
    public void eventsChangedOrDeletedOnTheServerChangeThePhonesCopy() {
        // The event starts a day ahead of the current time.
        long start = TimeUtil.currentTimeMillis() + 24 * HOUR;
        serverChanges(change(1, "calendarInfo", "calendarId", "c1", "calendarName", "Team", "colorRgb", "#5258DD"));
        // The calendar row must exist first, because an event for a calendar that is not on the
        // phone is dropped, as the third test shows.
        waitFor(() -> !rows("calendars", null).isEmpty());
        serverChanges(event(1, "c1", "e1", "Standup", start));
        waitFor(() -> phoneEvent("e1") != null);

        // The update moves the start by one hour and sets a room, which lands in the eventLocation
        // column.
        serverChanges(event(2, "c1", "e1", "Standup moved", start + HOUR, "roomName", "Room 2"));
        waitFor(() -> "Standup moved".equals(phoneEvent("e1").getAsString("title")));
        assertEquals(start + HOUR, (long) phoneEvent("e1").getAsLong("dtstart"));
        assertEquals("Room 2", phoneEvent("e1").getAsString("eventLocation"));
        // Still one row, so the update changed the existing row rather than adding a second one.
        assertEquals(1, rows("events", null).size());

        // Operation 3 deletes the event, whatever fields come with it.
        serverChanges(event(3, "c1", "e1", "Standup moved", start + HOUR));
        waitFor(() -> phoneEvent("e1") == null);
        // The provider still holds the row with deleted = 1 while phoneEvent no longer finds it.
        assertEquals(1, rows("events", "deleted = 1").size());
    }

    @Test
    public void afterSyncIsTurnedOffTheServersChangesLeaveThePhoneAlone() {
        JsPromise promise = new JsPromise();
        // Sync is switched off through the bridge with calendarSync 0, and the promise must get no
        // error.
        bridge().setCalendarSyncToSystem(jsData("calendarSync", 0), promise);
        assertNull(promise.error);

        apply(change(1, "calendarInfo", "calendarId", "c1", "calendarName", "Team", "colorRgb", "#5258DD"));
        // The full sync must also do nothing, which the missing /calendar/my/calendar request
        // proves.
        CalendarHelper.SyncCalendarTask();
        assertTrue(rows("calendars", null).isEmpty());
        assertNull(server.lastRequest("/calendar/my/calendar"));
    }

    @Test
    public void changesReachOnlyCalendarsOnThePhoneAndNeedWritePermission() {
        apply(change(1, "calendarInfo", "calendarId", "c1", "calendarName", "Team", "colorRgb", "#5258DD"));
        // Calendar c2 is not on the phone, so this event is dropped.
        apply(event(1, "c2", "e2", "Elsewhere", 0));
        // An eventInfo carrying only a title and a start time adds no row either.
        apply(change(1, "eventInfo", "calendarId", "c1", "eventId", "e3", "eventTitle", "Thin", "startTime", 0));
        assertTrue(rows("events", null).isEmpty());

        apply(change(2, "calendarInfo", "calendarId", "c1", "calendarName", "Renamed", "colorRgb", "#FF0000"));
        // The provider's name column holds the server's calendarId and calendar_displayName holds
        // calendarName.
        assertEquals("Renamed", rows("calendars", "name = 'c1'").get(0).getAsString("calendar_displayName"));

        // With WRITE_CALENDAR denied, neither the event insert nor the calendar delete below takes
        // effect.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        apply(event(1, "c1", "e1", "Standup", 0));
        apply(change(3, "calendarInfo", "calendarId", "c1"));
        assertTrue(rows("events", null).isEmpty());
        assertEquals(1, rows("calendars", null).size());

        grantCalendar();
        // The same delete succeeds once permission is back.
        apply(change(3, "calendarInfo", "calendarId", "c1"));
        assertTrue(rows("calendars", null).isEmpty());
    }

    @Test
    public void syncMessagesRefreshTheCalendarPagesAndRemindOfEvents() {
        // Calling bridge() first makes a React context exist, so the emitted events can be read
        // back from it.
        bridge();
        ReactContext js = App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        NimCloud.Actor server = NimCloud.as("calendar");
        // Four messages of type 2002 with ids 2, 3, 1 and 1; only the first message with id 1
        // carries an eventTitle.
        server.sendNotification("me", SessionTypeEnum.P2P, "{\"type\":2002,\"id\":2}", false);
        server.sendNotification("me", SessionTypeEnum.P2P, "{\"type\":2002,\"id\":3}", false);
        server.sendNotification("me", SessionTypeEnum.P2P, "{\"type\":2002,\"id\":1,\"eventTitle\":\"Standup\"}", false);
        server.sendNotification("me", SessionTypeEnum.P2P, "{\"type\":2002,\"id\":1}", false);
        // Idling the main looper delivers the queued notifications before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        List<ReactContext.EmittedEvent> events = js.getEmittedEvents();
        // The last two emitted events must be the calendar-list change followed by the event-list
        // change.
        assertEquals("IMDChangeCalendarList", events.get(events.size() - 2).getName());
        assertEquals("IMDChangeCalendarEventList", events.get(events.size() - 1).getName());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the message carrying eventTitle produces a system notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Event reminder: Standup", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }
}
