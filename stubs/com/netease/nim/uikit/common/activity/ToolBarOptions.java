/*
 * Stand-in for the IM UI kit (not served): what UI.setToolBar puts on a screen's toolbar.
 */
package com.netease.nim.uikit.common.activity;

/**
 * Plain values: titleString wins over titleId; 0 leaves an id out.
 */
public class ToolBarOptions {

    public int titleId = 0;

    public String titleString;

    public int logoId = 0;

    /** The navigation (back) icon, shown when isNeedNavigate. */
    public int navigateId = 0;

    public boolean isNeedNavigate = true;
}
