/*
 * Holds a team-meeting message. parseData and setData copy values out of the JSON payload into
 * plain fields while also keeping the payload itself. packData returns that stored payload rather
 * than the fields, so values changed through the setters are not written back into it. isEnd lives
 * only in this object and is neither read from nor written to JSON.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

public class TeamMeetingAttachment extends CustomAttachment {
    JSONObject data;
    String meetingSubject;
    long duration;
    String fromNick;
    String channelName;
    String from;
    String scene;
    long channelId;
    String teamId;

    Boolean isEnd = false;

    public TeamMeetingAttachment() {
        // Every instance passes the same fixed code 1004 to the CustomAttachment constructor.
        super(1004);
    }


    public Boolean getEnd() {
        return isEnd;
    }

    public void setEnd(Boolean end) {
        isEnd = end;
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
        meetingSubject = data.getString("meetingSubject");
        // duration and channelId are unboxed from getLong into primitive longs, so both keys must
        // be present in the payload.
        duration = data.getLong("duration");
        fromNick = data.getString("fromNick");
        channelName = data.getString("channelName");
        from = data.getString("from");
        scene = data.getString("scene");
        channelId = data.getLong("channelId");
        teamId = data.getString("teamId");
    }

    public String getMeetingSubject() {
        return meetingSubject;
    }

    @Override
    protected JSONObject packData() {
        // With no payload yet, an empty JSON object is returned instead of null.
        if (getData() == null) {
            return new JSONObject();
        }
        return data;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
        // A null payload is stored as is but not parsed, so the parsed fields keep their earlier
        // values.
        if (data != null) {
            parseData(data);
        }
    }

    public void setMeetingSubject(String meetingSubject) {
        this.meetingSubject = meetingSubject;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
