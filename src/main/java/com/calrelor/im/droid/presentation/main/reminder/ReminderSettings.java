package com.calrelor.im.droid.presentation.main.reminder;

/**
 *  消息提醒设定
 */

public class ReminderSettings {
    // 消息提醒的规则，当消息未读数为N时，显示规则为：
    public static final int MAX_UNREAD_SHOW_NUMBER = 99;    // N 项默认最大未读显示99

    public static int unreadMessageShowRule(int orignUnreadMessageCount) {
        return Math.min(MAX_UNREAD_SHOW_NUMBER, orignUnreadMessageCount);
    }
}
