/*
 * Stand-in for the IM UI kit (not served): a message with a checked flag, an item of the multi-select screen.
 */
package com.netease.nim.uikit.business.session.module.list;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class IMMessageWrapper {

    private final IMMessage message;
    private boolean checked;

    public IMMessageWrapper(IMMessage message, boolean checked) {
        this.message = message;
        this.checked = checked;
    }

    public IMMessage getMessage() {
        return message;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
