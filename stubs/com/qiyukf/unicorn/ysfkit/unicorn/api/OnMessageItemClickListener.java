// Stand-in for the customer-service SDK (not served): callback for a link
// tapped in a chat message.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.content.Context;

public interface OnMessageItemClickListener {
    void onURLClicked(Context context, String url);
}
