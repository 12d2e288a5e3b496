/*
 * Keeps a received JSON payload as-is: parseData stores the object, and getData and packData both
 * return that same instance, which is null until parseData runs.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 跨团队共享
 */

public class OtherTeamMsgAttachment extends CustomAttachment {
    private JSONObject data;

    public OtherTeamMsgAttachment() {
        super(1053);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

}
