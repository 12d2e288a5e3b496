/*
 * Stand-in for the IM UI kit (not served): the voice message MessageAudioControl is playing.
 */
package com.netease.nim.uikit.business.session.audio;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class AudioMessagePlayable {

    private final IMMessage message;

    public AudioMessagePlayable(IMMessage message) {
        this.message = message;
    }

    /** Whether this is the same message (same uuid). */
    public boolean isTheSame(IMMessage other) {
        return other != null && message != null && message.getUuid() != null
                && message.getUuid().equals(other.getUuid());
    }
}
