/*
 * Wraps a single list of SyncCalendar entries in the property calendarList, with no logic of its
 * own.
 */
package com.calrelor.im.droid.data.pojo;

import java.util.List;

public class SyncCalendarList {

    private List<SyncCalendar> calendarList;

    public List<SyncCalendar> getCalendarList() {
        return calendarList;
    }

    public void setCalendarList(List<SyncCalendar> calendarList) {
        this.calendarList = calendarList;
    }
}
