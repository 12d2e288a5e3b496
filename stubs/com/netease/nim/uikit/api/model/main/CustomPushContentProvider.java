/*
 * Stand-in for the IM UI kit (not served): the app's push text and payload for messages the kit sends.
 */
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * Kept by NimUIKit for the app; the in-memory IM SDK has no push text, so the kit only hands it
 * back through NimUIKit.getCustomPushContentProvider.
 */
public interface CustomPushContentProvider {

    String getPushContent(IMMessage message);

    Map<String, Object> getPushPayload(IMMessage message);
}
