/*
 * Stand-in for the IM cloud SDK (not served): where a message is in its delivery.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    /** Built and not yet accepted by the cloud. */
    sending,
    /** Stored by the cloud (sent, or received). */
    success,
    /** Refused by the cloud. */
    fail
}
