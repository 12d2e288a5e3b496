/*
 * Stand-in for the IM cloud SDK (not served): a voice clip carried by a message.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.util.Map;

public class AudioAttachment extends FileAttachment {

    private long duration;

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void putJson(Map<String, Object> json, boolean send) {
        super.putJson(json, send);
        json.put("dur", duration);
    }
}
