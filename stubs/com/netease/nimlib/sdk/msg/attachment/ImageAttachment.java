/*
 * Stand-in for the IM cloud SDK (not served): a picture carried by a message.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.util.Map;

public class ImageAttachment extends FileAttachment {

    private int width;
    private int height;

    /** In pixels, 0 when unknown. */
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

    @Override
    protected void putJson(Map<String, Object> json, boolean send) {
        super.putJson(json, send);
        json.put("w", width);
        json.put("h", height);
    }
}
