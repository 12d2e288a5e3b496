/*
 * Maps stored calendar operation numbers 0 to 3 to constants, with NONE as the fallback.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

public enum CalendarOpt {
    NONE(0),          //忽略
    NEW(1),           // 新增
    UPDATE(2),        //编辑
    DEL(3),          // 删除
    ;

    private int value;

    private CalendarOpt(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Unmatched numbers, for example 5, return NONE, the same as 0.
     */
    public static CalendarOpt getCalendarOpt(int value) {

        for (CalendarOpt calendarOpt : CalendarOpt.values()) {
            if (calendarOpt.getValue() == value) {
                return calendarOpt;
            }
        }
        return NONE;
    }
}
