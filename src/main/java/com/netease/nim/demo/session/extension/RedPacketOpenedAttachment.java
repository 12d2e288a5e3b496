package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 领取红包, type code 6. The app shows no card for it; the payload is kept whole and sent back as it
 * came.
 */
public class RedPacketOpenedAttachment extends CustomAttachment {

    private JSONObject data;

    public RedPacketOpenedAttachment() {
        super(6);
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
