/*
 * Stand-in for the IM UI kit (not served): what a chat screen does for its input actions.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {

    /** Shows the message in the chat (when it belongs there) and sends it. */
    boolean sendMessage(IMMessage message);
}
