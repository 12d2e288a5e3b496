/*
 * Two constants for calendar sync off and on, stored as 0 and 1.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

public enum CalendarSync {
    CLOSE(0),          // 不同步
    OPEN(1),           // 同步
    ;

    private int value;

    private CalendarSync(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
