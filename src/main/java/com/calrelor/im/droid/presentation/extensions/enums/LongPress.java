/*
 * Menu entries for long-pressing a chat item. Each constant pairs a string resource id for its
 * label with a drawable resource id for its icon, and the two getters read them back.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

import com.calrelor.im.R;

public enum LongPress {

    // 聊天项的长按菜单
    Reply(R.string.menu_huifu, R.drawable.huifu),
    Forward(R.string.menu_zhuanfa, R.drawable.zhuanfa),
    Copy(R.string.menu_fuzhi,R.drawable.fuzhi),
    Pin(R.string.menu_pin, R.drawable.pin),
    UnPin(R.string.menu_unpin, R.drawable.un_pin),
    Collection(R.string.menu_shoucang, R.drawable.shoucang),
    MultipleChoice(R.string.menu_duoxuan, R.drawable.duoxuan),
    Withdraw(R.string.menu_chehui, R.drawable.chehui),
    ToTask(R.string.menu_toTask, R.drawable.to_task),
    Del(R.string.menu_shanchu, R.drawable.shanchu);


    /**
     * Both ids are set once per constant by the constructor and never reassigned.
     */
    private int textResId;
    private int iconResId;

    LongPress(int textResId, int iconResId) {
        this.textResId = textResId;
        this.iconResId = iconResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
