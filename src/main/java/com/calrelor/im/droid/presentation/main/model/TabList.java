/*
 * Defines the tabs shown by a page-selection component, each with a title string and a distinct
 * negative id.
 */
package com.calrelor.im.droid.presentation.main.model;

import com.calrelor.im.R;

/**
 * 页面选择组件展示tab列表
 */
public enum TabList {

    COLLECTION_ALL(-10086, R.string.collection_tab_all),/*全部*/
    COLLECTION_FILE(-10087, R.string.collection_tab_file),/*文件*/
    COLLECTION_PIC(-10088, R.string.collection_tab_pic),/*图片*/
    COLLECTION_URL(-10089, R.string.collection_tab_url),/*链接*/

    SEARCH_TEXT(-10090,R.string.search_tab_text), /*文本*/;

    public final int resId;

    public final int reminderId;

    TabList(int reminderId, int resId) {
        this.reminderId = reminderId;
        this.resId = resId;
    }

    /**
     * Returns the constant whose id matches, or null for any other value; e.g. -10086 gives
     * COLLECTION_ALL and 0 gives null.
     */
    public static TabList fromReminderId(int reminderId) {
        for (TabList tabList : TabList.values()) {
            if (tabList.reminderId == reminderId) {
                return tabList;
            }
        }

        return null;
    }
}
