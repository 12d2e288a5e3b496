/*
 * Maps message type strings to enum constants.
 */
package com.calrelor.im.droid.presentation.main.model;

public enum IMDMsgType {
    text("text"),
    audio("audio"),
    image("image"),
    video("video"),
    custom("custom");

    public final String type;

    IMDMsgType(String type) {
        this.type = type;
    }

    /**
     * Scans every constant in turn. A null or unrecognised string falls back to custom, e.g.
     * "file" yields custom.
     */
    public static IMDMsgType fromType(String type) {
        IMDMsgType[] values = IMDMsgType.values();
        for (IMDMsgType msgType : values) {
            if (msgType.type.equals(type)) {
                return msgType;
            }
        }
        return custom;
    }


}
