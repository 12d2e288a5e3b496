/*
 * Carries one control command for a meeting: a channel name, an integer control id, its data as
 * text, and one target account id, all stored as given.
 */
package com.calrelor.im.droid.data.pojo;

public class MeetingControl {
    private String channelName;
    private int controlId;
    /**
     * Kept as raw text; nothing here parses it or checks it against controlId.
     */
    private String controlData;
    private String targetAccid;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getControlId() {
        return controlId;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public String getControlData() {
        return controlData;
    }

    public void setControlData(String controlData) {
        this.controlData = controlData;
    }

    public String getTargetAccid() {
        return targetAccid;
    }

    public void setTargetAccid(String targetAccid) {
        this.targetAccid = targetAccid;
    }
}
