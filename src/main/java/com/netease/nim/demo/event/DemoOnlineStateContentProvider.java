package com.netease.nim.demo.event;

import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;

/**
 * Online-state text the UI kit shows for a contact. The app subscribes to no online-state events,
 * so there is never a state to show.
 */
public class DemoOnlineStateContentProvider implements OnlineStateContentProvider {

    /**
     * Null: no state text.
     */
    @Override
    public String getSimpleDisplay(String account) {
        return null;
    }

    /**
     * Null: no state text.
     */
    @Override
    public String getDetailDisplay(String account) {
        return null;
    }
}
