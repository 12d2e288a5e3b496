package com.netease.nim.demo;

import android.content.Context;

import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.uikit.api.NimUIKit;

/**
 * Process-wide values of the app: the application context and the logged-in IM account.
 */
public class DemoCache {

    private static Context context;

    private static String account;

    /**
     * Keeps the application context of the given context, so no activity is held.
     */
    public static void setContext(Context context) {
        DemoCache.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * The application context, null until setContext has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * The logged-in IM account, null when nobody is logged in.
     */
    public static String getAccount() {
        return account;
    }

    /**
     * Set on login (or on a restored login) and to null on logout; the UI kit gets the same
     * account.
     */
    public static void setAccount(String account) {
        DemoCache.account = account;
        NimUIKit.setAccount(account);
    }

    /**
     * Marks whether the launcher (WelcomeActivity) is bringing up the main screen; the AV chat kit
     * keeps the flag and opens no call meanwhile.
     */
    public static void setMainTaskLaunching(boolean mainTaskLaunching) {
        AVChatKit.setMainTaskLaunching(mainTaskLaunching);
    }
}
