/*
 * Stand-in for the IM cloud SDK (not served): the process's entry point to the in-memory cloud.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.cloud.Cloud;
import com.netease.nimlib.sdk.cloud.MessageNotifier;

public final class NIMClient {

    private NIMClient() {
    }

    /**
     * Keeps the options and, when loginInfo is not null, logs in with it at once (as an app
     * restoring a saved login does). A failed auto-login leaves getStatus() at UNLOGIN or
     * PWD_ERROR. Messages received while no activity of the context's application is started are
     * shown in the status bar (MessageNotifier).
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        Cloud.get().init(loginInfo, options);
        MessageNotifier.attach(context);
    }

    /**
     * Returns the one implementation of a service interface (AuthService, MsgService, ...).
     *
     * @throws IllegalArgumentException for an interface the stand-in does not provide
     */
    public static <T> T getService(Class<T> service) {
        return Cloud.get().service(service);
    }

    public static StatusCode getStatus() {
        return Cloud.get().status();
    }

    /**
     * Turns status bar notifications for incoming messages on or off (NimCloud.isNotificationOn).
     */
    public static void toggleNotification(boolean on) {
        Cloud.get().setNotificationOn(on);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        Cloud.get().setStatusBarConfig(config);
    }
}
