/*
 * Three notification levels, each carrying an int code from 0 to 2.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

public enum NotificationType {
    ALL(0),
    ME(1),
    NONE(2);

    private int type;

    NotificationType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
