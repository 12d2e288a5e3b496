/*
 * Stand-in for the IM UI kit (not served): small collection and string-resource helpers.
 */
package com.netease.nim.uikit.common;

import com.netease.nim.uikit.api.NimUIKit;

import java.util.Collection;

public class CommonUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The string resource from the kit's application context ("" before NimUIKit.init). */
    public static String getString(int resId) {
        return NimUIKit.getContext() == null ? "" : NimUIKit.getContext().getString(resId);
    }
}
