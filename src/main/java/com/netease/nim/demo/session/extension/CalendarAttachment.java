/*
 * Wraps a calendar-entry custom message. parseData keeps the raw JSON and also maps it onto a
 * Calendar object. packData hands back that same raw JSON unchanged. The display helpers read the
 * mapped Calendar to build an attender list, a digest string chosen by id, a start–end range and a
 * repeat description, while id() reads the raw JSON instead. parseData must run before any helper,
 * since both fields start out null.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Attender;
import com.calrelor.im.droid.data.pojo.Calendar;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.avchatkit.common.util.TimeUtil;
import com.netease.nim.demo.session.extension.enums.CalendarRepeatEnum;

import java.util.Date;

/**
 * 日程
 */

public class CalendarAttachment extends CustomAttachment {
    private JSONObject data;
    private Calendar calendar;

    public CalendarAttachment() {
        // 1010 is the same type code the parser matches to create this class.
        super(1010);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
        // fastjson copies the matching JSON fields into a Calendar, and all getters below read
        // this copy rather than the JSON.
        this.calendar = data.toJavaObject(Calendar.class);

    }

    @Override
    protected JSONObject packData() {
        // The received object is returned as-is, so changes made through getCalendar() are not
        // reflected in what is packed.
        return data;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getAttenders() {
        StringBuilder nameBuilder = new StringBuilder();
        // A null list gives an empty string; two attenders A and B give "@A @B " with a trailing
        // space.
        if (calendar.getAttenderList() != null) {
            for (Attender attender : calendar.getAttenderList()) {
                nameBuilder.append("@");
                nameBuilder.append(attender.getAttenderName());
                nameBuilder.append(" ");
            }
        }
        return nameBuilder.toString();
    }

    public String getDigest() {
        // The generic calendar_msg string stays as the result for any id not matched below.
        String digest = AndroidKit.getString(R.string.calendar_msg);
        switch (calendar.getId()) {
            case 3:
                digest = AndroidKit.getString(R.string.calendar_msg_3);
                break;
            case 4:
                digest = AndroidKit.getString(R.string.calendar_msg_4);
                break;
            case 1:
                digest = AndroidKit.getString(R.string.calendar_msg_1);
                break;
            case 11:
                digest = AndroidKit.getString(R.string.calendar_msg_11);
                break;
            case 5:
                digest = AndroidKit.getString(R.string.calendar_msg_5);
                break;
            case 10:
                digest = AndroidKit.getString(R.string.calendar_msg_10);
                break;
            case 9:
                digest = AndroidKit.getString(R.string.calendar_msg_9);
                break;
            case 13:
                digest = AndroidKit.getString(R.string.calendar_msg_13);
                break;
            case 12:
                digest = AndroidKit.getString(R.string.calendar_msg_12);
                break;
            case 6:
                digest = AndroidKit.getString(R.string.calendar_msg_6);
                break;
            case 2:
                digest = AndroidKit.getString(R.string.calendar_msg_2);
                break;
            case 7:
                digest = AndroidKit.getString(R.string.calendar_msg_7);
                break;
            case 8:
                digest = AndroidKit.getString(R.string.calendar_msg_8);
                break;
        }
        return digest;
    }

    public String getTime() {
        java.util.Calendar startCalendar = java.util.Calendar.getInstance();
        startCalendar.setTime(new Date(calendar.getStartTime()));
        java.util.Calendar endCalendar = java.util.Calendar.getInstance();
        endCalendar.setTime(new Date(calendar.getEndTime()));
        // Day of year is only compared after year and month already match, so it only has to tell
        // days within one month apart.
        int startDate = startCalendar.get(java.util.Calendar.DAY_OF_YEAR);
        int endDate = endCalendar.get(java.util.Calendar.DAY_OF_YEAR);
        int startMonth = startCalendar.get(java.util.Calendar.MONTH);
        int endMonth = endCalendar.get(java.util.Calendar.MONTH);
        String regex;
        // The end time's pattern drops the parts it shares with the start: same day gives just
        // "HH:mm:ss", same month but another day gives "dd HH:mm:ss", and a different year keeps
        // the full date.
        if (startCalendar.get(java.util.Calendar.YEAR) != endCalendar.get(java.util.Calendar.YEAR)) {
            regex = "yyyy-MM-dd HH:mm:ss";
        } else {
            if (startMonth != endMonth) {
                regex = "MM-dd HH:mm:ss";
            } else {
                if (startDate != endDate) {
                    regex = "dd HH:mm:ss";
                } else {
                    regex = "HH:mm:ss";
                }
            }
        }
        // The start is formatted with TimeUtil's pattern for a null argument, and the end with the
        // shortened pattern chosen above.
        return TimeUtil.getNowDatetime(calendar.getStartTime(), null) + " - " + TimeUtil.getNowDatetime(calendar.getEndTime(), regex);
    }

    public String getRepeatTypeStr() {
        // The stored repeat type is mapped through CalendarRepeatEnum to its display description.
        return CalendarRepeatEnum.getCalendarRepeatEnum(getCalendar().getRepeatType()).getDesc();
    }

    public int id() {
        // fastjson's getIntValue yields 0 when "id" is absent.
        return data.getIntValue("id");
    }
}
