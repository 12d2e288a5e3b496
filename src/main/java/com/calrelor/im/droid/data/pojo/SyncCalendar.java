package com.calrelor.im.droid.data.pojo;

/**
 * One calendar as carried in SyncCalendarList. colorRgb must be a colour string that
 * android.graphics.Color.parseColor accepts, such as "#5258DD".
 */
public class SyncCalendar {
    private String calendarId;//日历ID，在组织内唯一
    private String calendarName;//日历名称
    private String colorRgb;//日历颜色
    private int type;

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getColorRgb() {
        return colorRgb;
    }

    public void setColorRgb(String colorRgb) {
        this.colorRgb = colorRgb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
