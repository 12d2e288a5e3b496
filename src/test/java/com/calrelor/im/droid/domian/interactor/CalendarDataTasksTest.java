package com.calrelor.im.droid.domian.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.droid.data.pojo.SyncCalendar;
import com.calrelor.im.droid.data.pojo.SyncEvent;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The data side of calendar sync: SyncCalendarTask and EventListTask fetch what the server holds.
 * Writing it into the phone's calendar (no calendar permission here) is tested with CalendarUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarDataTasksTest extends ApiTestSupport {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** An event saved on the server, as the calendar-change notification describes it. */
    private void saveEvent(String eventId, long startTime) {
        server.applyCalendarChange(JSON.parseObject("{\"opeType\":1,\"calendarInfo\":{\"calendarId\":\"c1\",\"type\":1},"
                + "\"eventInfo\":{\"calendarId\":\"c1\",\"eventId\":\"" + eventId + "\",\"eventTitle\":\"Standup\","
                + "\"startTime\":" + startTime + ",\"endTime\":" + (startTime + 3600000) + "}}"));
    }

    @Test
    public void savedEventsOfTheNextThirtyDaysComeBackForTheirCalendars() {
        long now = System.currentTimeMillis();
        saveEvent("soon", now + DAY);
        saveEvent("later", now + 31 * DAY); // past the 30 days buildSyncEventList asks for

        List<SyncCalendar> calendars = ok(run(new SyncCalendarTask(), UseCaseRequestFactory.buildSyncCalendar()))
                .getCalendarList();
        assertEquals("c1", calendars.get(0).getCalendarId());
        List<SyncEvent> events = ok(run(new EventListTask(), UseCaseRequestFactory.buildSyncEventList(calendars)))
                .getEventList();
        assertEquals(1, events.size());
        assertEquals("Standup", events.get(0).getEventTitle());
        assertTrue(Source.imdRepository.getLastSyncEventList() >= now); // the sync time is recorded
    }

    @Test
    public void refusedCalendarFetchesGoToOnErrorWithServerMessage() {
        Constants.CalApi = server.url() + "/gone";
        assertEquals("no such endpoint: /gone/calendar/my/calendar",
                run(new SyncCalendarTask(), UseCaseRequestFactory.buildSyncCalendar()).error);
        assertEquals("no such endpoint: /gone/calendar/event/list",
                run(new EventListTask(), UseCaseRequestFactory.buildSyncEventList(List.of())).error);
    }
}
