/*
 * Stand-in for the IM cloud SDK (not served): the payload of a non-text message.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {

    /**
     * The attachment as JSON. The cloud calls toJson(true) to put a custom attachment on the wire,
     * and the receiving side rebuilds it with the registered MsgAttachmentParser.
     *
     * @param send true when the JSON leaves this device (local-only fields may be left out)
     */
    String toJson(boolean send);
}
