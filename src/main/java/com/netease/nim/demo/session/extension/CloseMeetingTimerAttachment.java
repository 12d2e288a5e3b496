/*
 * Holds a meeting-countdown payload as raw JSON. packData returns it unchanged, and the getters
 * read the channel name and the meeting subject nested under "ext".
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

public class CloseMeetingTimerAttachment extends CustomAttachment {

    JSONObject data;

    public CloseMeetingTimerAttachment() {
        super(1054);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    public String getChannelName() {
        return data.getString("channelName");
    }

    public String getMeetingSubject() {
        // The subject sits inside the nested "ext" object, so that object must be present for this
        // getter to work.
        JSONObject jsonObject = data.getJSONObject("ext");
        return jsonObject.getString("meetingSubject");
    }
}
