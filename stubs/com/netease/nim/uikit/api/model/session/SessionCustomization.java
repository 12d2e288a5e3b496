/*
 * Stand-in for the IM UI kit (not served): what a chat screen offers besides text input (the "+" actions).
 */
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Passed to NimUIKit.startP2PSession/startTeamSession; travels in the screen's Intent.
 */
public class SessionCustomization implements Serializable {

    /** Shown, by title, in the chat screen's "+" menu. */
    public ArrayList<BaseAction> actions;
}
