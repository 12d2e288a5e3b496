package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 阅后即焚, type code 2. The app shows no card for it; the payload is kept whole and sent back as
 * it came.
 */
public class SnapChatAttachment extends CustomAttachment {

    private JSONObject data;

    /**
     * Built straight from the payload under "data"; a null payload leaves it empty.
     */
    public SnapChatAttachment(JSONObject data) {
        super(2);
        fromJson(data);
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
