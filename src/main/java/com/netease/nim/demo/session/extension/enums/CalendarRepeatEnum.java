/*
 * Maps calendar repeat-type codes 1 to 7 to localized labels, with nil at code 1 carrying an empty
 * label. getDesc rebuilds the label from type on each call. getCalendarRepeatEnum resolves an
 * incoming code to a constant.
 */
package com.netease.nim.demo.session.extension.enums;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

public enum CalendarRepeatEnum {
    nil(1, ""),
    everyDay(2, AndroidKit.getString(R.string.calendar_repeat_day)),
    everyWeek(3, AndroidKit.getString(R.string.calendar_repeat_week)),
    everyMonth(4, AndroidKit.getString(R.string.calendar_repeat_month)),
    everyYear(5, AndroidKit.getString(R.string.calendar_repeat_year)),
    everyWorkDay(6, AndroidKit.getString(R.string.calendar_repeat_work_day)),
    custom(7, AndroidKit.getString(R.string.calendar_repeat_custom));

    private String desc;
    private int type;

    CalendarRepeatEnum(int type, String desc) {
        this.desc = desc;
        this.type = type;
    }

    public String getDesc() {
        // Code 1 falls to the default branch along with every unmatched code and gets an empty
        // string, which matches nil's label.
        switch (type) {
            case 2:
                return AndroidKit.getString(R.string.calendar_repeat_day);
            case 3:
                return AndroidKit.getString(R.string.calendar_repeat_week);
            case 4:
                return AndroidKit.getString(R.string.calendar_repeat_month);
            case 5:
                return AndroidKit.getString(R.string.calendar_repeat_year);
            case 6:
                return AndroidKit.getString(R.string.calendar_repeat_work_day);
            case 7:
                return AndroidKit.getString(R.string.calendar_repeat_custom);
            default:
                return "";
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    /**
     * Mutates a shared constant, which changes lookups everywhere in the process.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Unknown codes return nil, which carries type 1, so getCalendarRepeatEnum(0).getType() gives
     * 1, not 0.
     */
    public static CalendarRepeatEnum getCalendarRepeatEnum(int type){
        for(CalendarRepeatEnum calendarRepeatEnum:CalendarRepeatEnum.values()){
            if(type==calendarRepeatEnum.getType()){
                return calendarRepeatEnum;
            }
        }
        return nil;
    }
}
