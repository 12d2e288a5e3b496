/*
 * Carries the same channel, control id and data as MeetingControl, but its target account and
 * target range are typed Object, so any kind of value can be stored in them without conversion or
 * checks.
 */
package com.calrelor.im.droid.data.pojo;

public class MultiMeetingControl {
    private String channelName;
    private int controlId;
    private String controlData;
    /**
     * Getters return Object, so readers must check the actual type before casting; a wrong cast
     * fails with ClassCastException at the caller.
     */
    private Object targetAccid;
    private Object targetRange;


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

    public Object getTargetAccid() {
        return targetAccid;
    }

    public void setTargetAccid(Object targetAccid) {
        this.targetAccid = targetAccid;
    }

    public Object getTargetRange() {
        return targetRange;
    }

    public void setTargetRange(Object targetRange) {
        this.targetRange = targetRange;
    }

}
