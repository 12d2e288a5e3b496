package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * A custom message of a type this app does not know (CustomAttachParser's default). It keeps the
 * payload found under "data" and sends it back under "data" again, with type 0, so it parses back
 * to a DefaultCustomAttachment holding the same payload.
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private static final String KEY_DATA = "data";

    private JSONObject data;

    public DefaultCustomAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object;
    }
}
