/*
 * Stand-in for the IM cloud SDK (not served): the kind of a message.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /** An empty anchor message (MessageBuilder.createEmptyMessage). */
    undef(-1),
    text(0),
    image(1),
    audio(2),
    video(3),
    location(4),
    notification(5),
    file(6),
    tip(10),
    robot(11),
    /** Carries an app-defined attachment that travels as JSON and comes back through the parser. */
    custom(100),
    appCustom(101),
    qiyuCustom(102);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
