package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 任务通知, type code 1080. The payload is kept whole; TaskNotify and MsgViewHolderTask read its
 * keys (id, missionId, missionType…).
 */
public class TaskNotifyAttachment extends CustomAttachment {

    private JSONObject data;

    public TaskNotifyAttachment() {
        super(1080);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    public JSONObject getData() {
        return data;
    }
}
