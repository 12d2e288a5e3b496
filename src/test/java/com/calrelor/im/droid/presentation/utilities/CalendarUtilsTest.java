/*
 * Drives the full calendar sync against a server that holds calendar c1, then checks the rows it
 * leaves in the phone's calendar provider. Each test adds server events with serverEvent and runs
 * sync. Sync passes SyncCalendarTask's calendar list into EventListTask, and the test then reads
 * events and reminders back by server event id. The default time zone is set to Asia/Shanghai
 * before each test and put back afterwards, so the time-zone and UNTIL values can be predicted.
 */
package com.calrelor.im.droid.presentation.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.pojo.SyncCalendarList;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.interactor.EventListTask;
import com.calrelor.im.droid.domian.interactor.SyncCalendarTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.repository.IMDRepository;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.TimeZone;

/** How the full sync (SyncCalendarTask, then EventListTask) writes the server's events into the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest extends CalendarTestSupport {

    /**
     * Read when the test instance is built, before teamCalendar changes the default, so
     * restoreZone can put the JVM's zone back for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private long start;

    @Before
    public void teamCalendar() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // One day ahead by the app's clock, so every event lies in the future; event() gives each
        // one an end one HOUR later.
        start = TimeUtil.currentTimeMillis() + 24 * HOUR;
        server.applyCalendarChange(change(1, "calendarInfo", "calendarId", "c1", "calendarName", "Team", "colorRgb", "#5258DD"));
        grantCalendar();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The full sync, as CalendarHelper.SyncCalendarTask runs it. */
    private void sync() {
        // The calendar list from the first step is what EventListTask is asked to sync; the null
        // check on its error fails the test if that step fails.
        SyncCalendarList calendars = run(new SyncCalendarTask(), UseCaseRequestFactory.buildSyncCalendar()).response.getData();
        assertNull(run(new EventListTask(), UseCaseRequestFactory.buildSyncEventList(calendars.getCalendarList())).error);
    }

    /**
     * The pairs in more are put after event()'s defaults, so they override fields such as
     * repeatType or alertList.
     */
    private void serverEvent(String id, Object... more) {
        server.applyCalendarChange(event(1, "c1", id, "Event " + id, start, more));
    }

    @Test
    public void repeatTypesBecomeRecurrenceRulesUntilTheTruncateTimeInUtc() {
        long until = start + 40 * 24 * HOUR;
        for (int type = 1; type <= 7; type++) {
            serverEvent("r" + type, "repeatType", String.valueOf(type), "truncateTime", until);
        }
        sync();

        // UNTIL is expected in UTC even though the default zone is Asia/Shanghai, so midnight in
        // Shanghai reads as 16:00 of the previous day here.
        String utc = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").format(Instant.ofEpochMilli(until).atOffset(ZoneOffset.UTC));
        // Indexed by repeatType minus 1: types 1 and 7 expect no rule, and type 6 is weekly with a
        // BYDAY suffix for the weekdays.
        String[] rules = {null, "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY", "FREQ=WEEKLY", null};
        for (int type = 1; type <= 7; type++) {
            ContentValues e = phoneEvent("r" + type);
            assertEquals("Asia/Shanghai", e.getAsString("eventTimezone"));
            if (type == 1) {
                assertEquals(start + HOUR, (long) e.getAsLong("dtend"));
                assertNull(e.getAsString("duration"));
                continue;
            }
            // Every type but 1, type 7 included, carries its length as duration P3600S, one hour
            // in seconds, in place of dtend.
            assertNull(e.get("dtend"));
            assertEquals("P3600S", e.getAsString("duration"));
            String rule = rules[type - 1] == null ? null
                    : rules[type - 1] + ";UNTIL=" + utc + ";WKST=SU" + (type == 6 ? ";BYDAY=MO,TU,WE,TH,FR" : "");
            assertEquals(rule, e.getAsString("rrule"));
        }
    }

    @Test
    public void remindersAndAllDayEventsAreMappedFromTheServersFields() {
        // A bare "30" without brackets still gives a 30-minute reminder, while "[ 15]" with a
        // space gives none, and so does a null alertList.
        serverEvent("one", "alertList", Collections.singletonMap("data", "30"));
        serverEvent("bad", "alertList", Collections.singletonMap("data", "[ 15]"));
        serverEvent("none", "alertList", null);
        serverEvent("day", "isAllDay", "1");
        sync();

        assertEquals(Collections.singletonList(30), reminderMinutes(phoneEvent("one")));
        assertTrue(reminderMinutes(phoneEvent("bad")).isEmpty());
        assertTrue(reminderMinutes(phoneEvent("none")).isEmpty());
        ContentValues day = phoneEvent("day");
        assertEquals(1, (int) day.getAsInteger("allDay"));
        // The all-day row starts at start + HOUR, which is the server's endTime for this event,
        // not its startTime.
        assertEquals(start + HOUR, (long) day.getAsLong("dtstart"));
        assertEquals(0, (int) phoneEvent("one").getAsInteger("allDay"));
    }

    @Test
    public void aLaterSyncUpdatesInPlaceAndDropsWhatTheServerNoLongerHas() {
        serverEvent("kept");
        serverEvent("gone");
        sync();
        // Kept to check that the second sync updates this same row rather than inserting a new
        // one.
        long keptRow = phoneEvent("kept").getAsLong("_id");
        // An event made on the phone with no original_id; the last assertion expects it to survive
        // the sync.
        ContentValues own = new ContentValues();
        own.put("calendar_id", phoneEvent("kept").getAsLong("calendar_id"));
        own.put("title", "Added on the phone");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, own);

        // opeType 3 removes gone on the server and opeType 2 renames kept, so the next sync meets
        // one missing event and one changed event.
        server.applyCalendarChange(event(3, "c1", "gone", "", 0));
        server.applyCalendarChange(event(2, "c1", "kept", "Renamed", start));
        sync();

        assertEquals(keptRow, (long) phoneEvent("kept").getAsLong("_id"));
        assertEquals("Renamed", phoneEvent("kept").getAsString("title"));
        assertNull(phoneEvent("gone"));
        // The dropped event's row stays in the table, marked deleted = 1.
        assertEquals(1, rows("events", "original_id = 'gone' AND deleted = 1").size());
        assertEquals(1, rows("events", "title = 'Added on the phone' AND deleted = 0").size());
    }

    @Test
    public void syncingAnEventAgainKeepsOneSetOfReminders() {
        serverEvent("again");
        sync();
        sync();

        // Two syncs of the same event still leave only the one 15-minute reminder from event()'s
        // default alertList.
        assertEquals(Collections.singletonList(15), reminderMinutes(phoneEvent("again")));
    }

    @Test
    public void withoutWritePermissionNothingIsWrittenButTheSyncTimeIsKept() {
        sync();
        serverEvent("e1");
        server.applyCalendarChange(change(1, "calendarInfo", "calendarId", "c2", "calendarName", "Other"));
        // Resetting the last event-list sync time to 0 lets the final assertion show that this
        // sync wrote it again.
        Source.imdRepository.setField(IMDRepository.FIELD_LAST_SYNC_EVENT_LIST, 0L);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        sync();

        // Once WRITE_CALENDAR is denied, neither calendar c2 nor event e1 reaches the phone.
        assertEquals(1, rows("calendars", null).size());
        assertTrue(rows("events", null).isEmpty());
        assertNotEquals(0, Source.imdRepository.getLastSyncEventList());
    }
}
