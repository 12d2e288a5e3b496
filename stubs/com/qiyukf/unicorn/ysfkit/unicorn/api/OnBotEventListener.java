// Stand-in for the customer-service SDK (not served): callback for a link
// tapped in a bot message.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.content.Context;

public interface OnBotEventListener {
    /** Returns true when the app handled the click. */
    boolean onUrlClick(Context context, String url);
}
