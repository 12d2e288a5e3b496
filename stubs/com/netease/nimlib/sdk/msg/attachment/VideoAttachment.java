/*
 * Stand-in for the IM cloud SDK (not served): a video carried by a message.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.util.Map;

public class VideoAttachment extends FileAttachment {

    private long duration;
    private int width;
    private int height;

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The in-memory cloud makes no thumbnails, so this is the video's own URL (an image loader can
     * take a frame from it).
     */
    public String getThumbUrl() {
        return getUrl();
    }

    @Override
    protected void putJson(Map<String, Object> json, boolean send) {
        super.putJson(json, send);
        json.put("dur", duration);
        json.put("w", width);
        json.put("h", height);
    }
}
