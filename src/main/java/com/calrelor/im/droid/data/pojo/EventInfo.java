package com.calrelor.im.droid.data.pojo;

/**
 * One event taken from the eventInfo object of a calendar change notification. repeatType and
 * isAllDay are kept as text, so "1" means no repeat and all day respectively.
 */
public class EventInfo {
    private String calendarId;//日历ID
    private String eventId;//日程ID
    private String eventTitle;//日程标题
    private long startTime;//日程开始的时刻
    private long endTime;//日程结束的时刻
    private long truncateTime;//重复日程的结束时刻
    private String repeatType;//1：不重复,2：每天,3：每周,4：每月,5：每年,6：工作日
    private String isAllDay;//是否全天（1=全天）
    private String eventText;//日程描述
    private String roomName;//日程地点
    private AlertList alertList;//日程提醒

    /**
     * Reminder setting of an event. data is a bracketed list of minutes before the start, such as
     * "[5,15]".
     */
    public static class AlertList {
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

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

    public long getTruncateTime() {
        return truncateTime;
    }

    public void setTruncateTime(long truncateTime) {
        this.truncateTime = truncateTime;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getIsAllDay() {
        return isAllDay;
    }

    public void setIsAllDay(String isAllDay) {
        this.isAllDay = isAllDay;
    }

    public String getEventText() {
        return eventText;
    }

    public void setEventText(String eventText) {
        this.eventText = eventText;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public AlertList getAlertList() {
        return alertList;
    }

    public void setAlertList(AlertList alertList) {
        this.alertList = alertList;
    }
}
