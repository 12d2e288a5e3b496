package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 群公告, type code 1055. The payload is kept whole; its "announcement" is the notice as HTML.
 */
public class GroupPlacardAttachment extends CustomAttachment {

    private JSONObject data;

    public GroupPlacardAttachment() {
        super(1055);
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
