/*
 * Stand-in for the whiteboard kit (needs devices and a media server): only keeps the options;
 * no whiteboard session can be opened here.
 */
package com.netease.nim.rtskit;

import com.netease.nim.rtskit.api.config.RTSOptions;

public final class RTSKit {

    @SuppressWarnings("unused") // nothing here reads them: there is no whiteboard to open
    private static RTSOptions options;

    private RTSKit() {
    }

    /** Keeps the options. Calling it again replaces them. */
    public static void init(RTSOptions rtsOptions) {
        options = rtsOptions;
    }
}
