/*
 * Stand-in for the IM UI kit (not served): the contact search's pinyin table; the stand-in needs no table.
 */
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

/**
 * The kit's contact search matched Chinese names by pinyin from a table loaded at start-up. The
 * stand-in has no contact search, so there is nothing to load.
 */
public class PinYin {

    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    /** True once init has run. */
    public static boolean validate() {
        return initialized;
    }
}
