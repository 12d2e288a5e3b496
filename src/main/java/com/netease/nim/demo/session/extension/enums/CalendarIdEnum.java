/*
 * Maps the numeric calendar message codes 0 to 13 to localized labels. Each constant resolves a
 * string when the enum class loads and stores it in desc. getDesc ignores that field and looks the
 * text up again from code on every call. getCalendarEnum turns a code from outside into a
 * constant, falling back to nil.
 */
package com.netease.nim.demo.session.extension.enums;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

public enum CalendarIdEnum {
    nil(0, AndroidKit.getString(R.string.calendar_role_unknown)),
    invite(1, AndroidKit.getString(R.string.calendar_msg_invite)),
    modifyTime(2, AndroidKit.getString(R.string.calendar_msg_2)),
    modifyPlace(3, AndroidKit.getString(R.string.calendar_msg_3)),
    modifyRoom(4, AndroidKit.getString(R.string.calendar_msg_4)),
    orderFail(5, AndroidKit.getString(R.string.calendar_msg_5)),
    transfer(6, AndroidKit.getString(R.string.calendar_msg_6)),
    cancel(7, AndroidKit.getString(R.string.calendar_msg_7)),
    share(8, AndroidKit.getString(R.string.calendar_msg_8)),
    cancelShare(9, AndroidKit.getString(R.string.calendar_msg_9)),
    stopAccount(10, AndroidKit.getString(R.string.calendar_msg_10)),
    refuse(11, AndroidKit.getString(R.string.calendar_msg_11)),
    calendarReply(12, AndroidKit.getString(R.string.calendar_msg_12)),
    replyCalendar(13, AndroidKit.getString(R.string.calendar_msg_13));

    private String desc;
    private int code;

    CalendarIdEnum(int code, String desc) {
        this.desc = desc;
        this.code = code;
    }

    /**
     * The switch follows the constants' codes, so a new constant needs a case here as well;
     * otherwise it shows the unknown-role text, like code 0.
     */
    public String getDesc() {
        switch (code) {
            case 1:
                return AndroidKit.getString(R.string.calendar_msg_invite);
            case 2:
                return AndroidKit.getString(R.string.calendar_msg_2);
            case 3:
                return AndroidKit.getString(R.string.calendar_msg_3);
            case 4:
                return AndroidKit.getString(R.string.calendar_msg_4);
            case 5:
                return AndroidKit.getString(R.string.calendar_msg_5);
            case 6:
                return AndroidKit.getString(R.string.calendar_msg_6);
            case 7:
                return AndroidKit.getString(R.string.calendar_msg_7);
            case 8:
                return AndroidKit.getString(R.string.calendar_msg_8);
            case 9:
                return AndroidKit.getString(R.string.calendar_msg_9);
            case 10:
                return AndroidKit.getString(R.string.calendar_msg_10);
            case 11:
                return AndroidKit.getString(R.string.calendar_msg_11);
            case 12:
                return AndroidKit.getString(R.string.calendar_msg_12);
            case 13:
                return AndroidKit.getString(R.string.calendar_msg_13);
            default:
                return AndroidKit.getString(R.string.calendar_role_unknown);
        }
    }

    /**
     * Changes only the stored field, which getDesc does not read.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so changing a code here alters what
     * getCalendarEnum finds for the rest of the process.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Linear scan over all constants comparing codes: for example, 13 returns replyCalendar, while
     * 14 or -1 match nothing and return nil.
     */
    public static CalendarIdEnum getCalendarEnum(int code) {
        for (CalendarIdEnum calendarIdEnum : CalendarIdEnum.values()) {
            if (code == calendarIdEnum.getCode()) {
                return calendarIdEnum;
            }
        }
        return nil;
    }
}
