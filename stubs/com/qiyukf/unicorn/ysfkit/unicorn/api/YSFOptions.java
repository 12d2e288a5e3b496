// Stand-in for the customer-service SDK (not served): the options value the
// app fills in before Unicorn.init.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import com.qiyukf.unicorn.ysfkit.unicorn.api.privatization.UnicornAddress;

/** Plain option fields; null or false means "use the SDK default". */
public class YSFOptions {
    public UICustomization uiCustomization;
    public OnMessageItemClickListener onMessageItemClickListener;
    public OnBotEventListener onBotEventListener;
    public QuickEntryListener quickEntryListener;
    /** Whether history is pulled from the server when the chat opens. */
    public boolean isPullMessageFromServer;
    /** Whether the SDK shares the host app's IM connection. */
    public boolean isMixSDK;
    /** Private-deployment server addresses; null keeps the public ones. */
    public UnicornAddress unicornAddress;
}
