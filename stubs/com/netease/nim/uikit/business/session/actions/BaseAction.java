/*
 * Stand-in for the IM UI kit (not served): an entry of a chat screen's "+" menu (pick a file, ask for receipts...).
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

/**
 * The chat screen gives each action its Container and index. An action starting an activity for
 * a result uses makeRequestCode(code); the screen hands the result back to its onActivityResult
 * with the plain code, and only when the result is RESULT_OK.
 */
public abstract class BaseAction implements Serializable {

    private static final int REQUEST_CODE_MARK = 0x4000;
    private static final int REQUEST_CODE_MASK = 0xC000;

    private final int iconResId;
    private final int titleId;
    private transient Container container;
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Activity getActivity() {
        return container.activity;
    }

    /** The other account (P2P) or the team id. */
    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    /** The menu entry was tapped. */
    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Shows the message in the chat and sends it. */
    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }

    /**
     * A request code naming this action, for startActivityForResult.
     *
     * @param requestCode 0..255, handed back to onActivityResult
     */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return REQUEST_CODE_MARK | ((index & 0x3f) << 8) | requestCode;
    }

    /** Whether the code was made by makeRequestCode. */
    public static boolean isActionRequestCode(int requestCode) {
        return (requestCode & REQUEST_CODE_MASK) == REQUEST_CODE_MARK && (requestCode & ~0xffff) == 0;
    }

    /** The index of the action that made the code. */
    public static int actionIndexOf(int requestCode) {
        return (requestCode >> 8) & 0x3f;
    }

    /** The plain code given to makeRequestCode. */
    public static int plainRequestCodeOf(int requestCode) {
        return requestCode & 0xff;
    }
}
