/*
 * Holds one event's fields as a mutable bean with plain accessors. Three getters shape their
 * result: eventText, eventTitle and roomName come back as an empty string when the stored value is
 * null. Every other getter returns its field as stored, nulls included.
 */
package com.calrelor.im.droid.data.pojo;

import java.util.List;

public class SyncEvent {
    private String calendarId;
    private String eventId;
    private String eventTitle;
    /**
     * The three long times and the int fields are primitives, so any value never set reads as 0
     * rather than null, and a caller cannot tell 0 from absent.
     */
    private long startTime;
    private long endTime;
    private long truncateTime;
    /**
     * Start and end each keep their own zone number, so the two may differ for one event.
     */
    private int startZoneNoGmtNumber;
    private int endZoneNoGmtNumber;
    private int repeatType;
    private String eventText;
    private int isAllDay;
    private String roomName;
    private int type;
    private String ownerMemberId;
    private String ownerMemberName;
    private int acceptType;
    /**
     * The element type is Object, so entries carry no typed shape here, and callers must check or
     * cast each one.
     */
    private List<Object> deleteEvents;
    /**
     * Typed as EventInfo.AlertList, not the AlertList nested below. The two are separate classes
     * and one cannot be assigned to the other.
     */
    private EventInfo.AlertList alertList;

    public static class AlertList {
        private String data;

        public void setData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }

    /**
     * Maps null to "" on read only. The setter stores null as given, so the field itself may still
     * be null.
     */
    public String getEventText() {
        return eventText == null ? "" : eventText;
    }

    public void setEventText(String eventText) {
        this.eventText = eventText;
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

    /**
     * Same null-to-empty rule as getEventText, while getCalendarId and getEventId have no such
     * guard.
     */
    public String getEventTitle() {
        return eventTitle == null ? "" : eventTitle;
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

    public int getStartZoneNoGmtNumber() {
        return startZoneNoGmtNumber;
    }

    public void setStartZoneNoGmtNumber(int startZoneNoGmtNumber) {
        this.startZoneNoGmtNumber = startZoneNoGmtNumber;
    }

    public int getEndZoneNoGmtNumber() {
        return endZoneNoGmtNumber;
    }

    public void setEndZoneNoGmtNumber(int endZoneNoGmtNumber) {
        this.endZoneNoGmtNumber = endZoneNoGmtNumber;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getIsAllDay() {
        return isAllDay;
    }

    public void setIsAllDay(int isAllDay) {
        this.isAllDay = isAllDay;
    }

    /**
     * Null reads as "", like the title and text getters.
     */
    public String getRoomName() {
        return roomName == null ? "" : roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOwnerMemberId() {
        return ownerMemberId;
    }

    public void setOwnerMemberId(String ownerMemberId) {
        this.ownerMemberId = ownerMemberId;
    }

    public String getOwnerMemberName() {
        return ownerMemberName;
    }

    public void setOwnerMemberName(String ownerMemberName) {
        this.ownerMemberName = ownerMemberName;
    }

    public int getAcceptType() {
        return acceptType;
    }

    public void setAcceptType(int acceptType) {
        this.acceptType = acceptType;
    }

    public List<Object> getDeleteEvents() {
        return deleteEvents;
    }

    public void setDeleteEvents(List<Object> deleteEvents) {
        this.deleteEvents = deleteEvents;
    }

    public EventInfo.AlertList getAlertList() {
        return alertList;
    }

    public void setAlertList(EventInfo.AlertList alertList) {
        this.alertList = alertList;
    }
}
