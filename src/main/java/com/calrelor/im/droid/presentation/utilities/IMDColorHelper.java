/*
 * Supplies fixed hex color strings in #RRGGBB form for the presentation layer.
 */
package com.calrelor.im.droid.presentation.utilities;

public class IMDColorHelper {

    public static String getGrayColor() {

        return "#AEAEB2";
    }

    public static String getThemeColor() {

        return "#5153E0";
    }

}
