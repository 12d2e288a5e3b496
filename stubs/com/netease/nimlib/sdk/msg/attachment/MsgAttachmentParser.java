/*
 * Stand-in for the IM cloud SDK (not served): rebuilds custom attachments from their JSON.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Registered with MsgService.registerCustomAttachmentParser; used for every custom message the
 * cloud hands to this process.
 */
public interface MsgAttachmentParser extends Serializable {

    MsgAttachment parse(String json);
}
