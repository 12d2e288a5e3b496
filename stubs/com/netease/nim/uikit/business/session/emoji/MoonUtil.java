/*
 * Stand-in for the IM UI kit (not served): puts message text into a TextView (emoji tags stay plain text here).
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The kit drew emoji images for tags like "[smile]"; the stand-in has no emoji set and shows the
 * text as it is.
 */
public class MoonUtil {

    /**
     * @param textView a TextView (other views are left alone)
     * @param align    the emoji image alignment (unused)
     */
    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        if (textView instanceof TextView) {
            ((TextView) textView).setText(value == null ? "" : value);
        }
    }

    /** As identifyFaceExpression; "@name" mentions stay plain text too. */
    public static void identifyFaceExpressionAndATags(Context context, View textView, String value, int align) {
        identifyFaceExpression(context, textView, value, align);
    }
}
