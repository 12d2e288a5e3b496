package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 知识库链接卡片, type code 1060.
 *
 * Sent in place of a text holding a knowledge-base link (see MsgCreateHelper): {"type": 1060,
 * "id": 1, "url": the link, "published": whether it is a published page, plus the knowledge base's
 * knowledgeBaseId, knowledgeBaseName, knowledgeBaseIcon…}.
 */
public class KMSLinkAttachment extends CustomAttachment {

    private JSONObject data;

    public KMSLinkAttachment() {
        super(1060);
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

    /**
     * Replaces the whole payload, which packData then sends as is.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getKnowledgeBaseId() {
        return data.getString("knowledgeBaseId");
    }

    public String getKnowledgeBaseName() {
        return data.getString("knowledgeBaseName");
    }
}
