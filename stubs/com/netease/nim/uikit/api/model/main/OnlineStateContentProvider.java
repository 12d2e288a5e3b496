/*
 * Stand-in for the IM UI kit (not served): the app's text for a contact's online state, shown under a P2P chat's title.
 */
package com.netease.nim.uikit.api.model.main;

public interface OnlineStateContentProvider {

    /** A short state text ("online", "offline"...), or null to show none. */
    String getSimpleDisplay(String account);

    /** A longer state text, or null. */
    String getDetailDisplay(String account);
}
