package com.calrelor.im.droid.data.pojo;

/**
 * A meeting created by /user/create/video. channelId is the id forwarded to the team, and
 * channelName is the room the team call joins.
 */
public class Meeting {
    private String channelId;
    private String channelName;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
