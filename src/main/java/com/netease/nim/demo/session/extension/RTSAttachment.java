package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 白板会话, type code 4. The app shows no card for it; the payload is kept whole and sent back as it
 * came.
 */
public class RTSAttachment extends CustomAttachment {

    private JSONObject data;

    public RTSAttachment() {
        super(4);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }
}
