// Stand-in for the customer-service SDK (not served): callback for a tapped
// quick-entry button of the chat screen.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.content.Context;

public interface QuickEntryListener {
    void onClick(Context context, String shopId, QuickEntry quickEntry);
}
