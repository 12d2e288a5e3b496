/*
 * Stand-in for the IM cloud SDK (not served): whether the logged-in account sent or received a message.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out,
    In
}
