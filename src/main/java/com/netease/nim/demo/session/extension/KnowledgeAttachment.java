/*
 * Keeps a received JSON payload unchanged: parseData stores the object, and getData and packData
 * both return that same instance, which is null until parseData runs.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 知识库共享
 */

public class KnowledgeAttachment extends CustomAttachment {
    private JSONObject data;

    public KnowledgeAttachment() {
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
