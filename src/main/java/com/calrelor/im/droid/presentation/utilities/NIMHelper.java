/*
 * Sends an instant message after stamping it with the configured environment, passing the resend
 * flag through and returning the future so callers can attach a callback.
 */
package com.calrelor.im.droid.presentation.utilities;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NIMHelper {
    public static InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {

        message.setEnv(Constants.env);

        return NIMClient.getService(MsgService.class).sendMessage(message, resend);
    }
}
