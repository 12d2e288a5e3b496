/*
 * Keeps the JSON payload as given under the fixed code 9999 and exposes only its text key;
 * packData returns the same object.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 禅道通知
 */
public class ZenTaoAttachment extends CustomAttachment {
    protected JSONObject data;

    public ZenTaoAttachment() {
        super(9999);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    public String getText() {
        return data.getString("text");
    }

}
