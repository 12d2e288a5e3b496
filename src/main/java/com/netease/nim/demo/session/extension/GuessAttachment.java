package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 石头剪刀布, type code 1. The app shows no card for it; the payload is kept whole and sent back as it
 * came.
 */
public class GuessAttachment extends CustomAttachment {

    private JSONObject data;

    public GuessAttachment() {
        super(1);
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
