/*
 * Subclass of the NIM SDK's video attachment that returns a thumbnail URL held in its own field,
 * set through setThumbUrl.
 */
package com.calrelor.im.droid.presentation.extensions.model;

import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;

public class IMDVideoAttachment extends VideoAttachment {
    private String thumbUrl;

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
