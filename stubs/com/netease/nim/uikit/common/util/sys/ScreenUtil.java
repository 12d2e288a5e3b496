/*
 * Stand-in for the IM UI kit (not served): screen size and dp conversion from the display metrics.
 */
package com.netease.nim.uikit.common.util.sys;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    /** The shorter side in pixels. */
    public static int screenMin;
    public static float density;

    static {
        apply(Resources.getSystem().getDisplayMetrics());
    }

    /** Takes the metrics of the app's resources (called by NimUIKit.init). */
    public static void init(Context context) {
        if (context != null) {
            apply(context.getResources().getDisplayMetrics());
        }
    }

    private static void apply(DisplayMetrics dm) {
        if (dm == null) {
            return;
        }
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenMin = Math.min(screenWidth, screenHeight);
        density = dm.density > 0 ? dm.density : 1f;
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * density + 0.5f);
    }

    public static int getDisplayWidth() {
        return screenWidth;
    }
}
