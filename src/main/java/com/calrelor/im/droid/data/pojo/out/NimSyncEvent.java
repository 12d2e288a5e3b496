/*
 * Data of a calendar event list sync request: the start and end of the queried time span and the
 * calendars to query, each calendar given as a map.
 */
package com.calrelor.im.droid.data.pojo.out;

import java.util.List;
import java.util.Map;

/**
 * 日程列表同步请求data数据
 */

public class NimSyncEvent {

    //查询开始时刻
    private long startTime;

    //查询结束时刻
    private long endTime;

    /**
     * One map per calendar, with the keys calendarId, type and isMine.
     */
    private List<Map<String, Object>> calendarList;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<Map<String, Object>> getCalendarList() {
        return calendarList;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show in this request.
     */
    public void setCalendarList(List<Map<String, Object>> calendarList) {
        this.calendarList = calendarList;
    }
}
