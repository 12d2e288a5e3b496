package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件的基类
 *
 * Each subclass names its type code in its constructor and keeps its payload through parseData and
 * packData. On the wire the payload is laid out by CustomAttachParser.packData: the old demo
 * types are wrapped as {type, data}, every newer type is its payload itself with the type at its
 * top level. toJson gives exactly what CustomAttachParser.parse reads back.
 */
public abstract class CustomAttachment implements MsgAttachment {

    private static final String KEY_TYPE = "type";

    // 自定义消息附件的类型，根据该字段区分不同的自定义消息
    private final int type;

    protected CustomAttachment(int type) {
        this.type = type;
    }

    /**
     * Hands the payload to parseData. A null payload is ignored, so what an earlier parse kept
     * stays as it was.
     */
    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    /**
     * The JSON that CustomAttachParser.parse turns back into this attachment. A payload sent as
     * is (the newer types) that does not name its type itself, such as one built without a
     * "type" key, gets this attachment's type added at the top level, so the receiving side can
     * still tell what it is; a payload that names a type keeps its own. The payload itself is
     * never changed. No field of the attachments is local-only, so send changes nothing.
     */
    @Override
    public String toJson(boolean send) {
        String json = CustomAttachParser.packData(type, packData());
        JSONObject object = json == null || json.isEmpty() ? null : JSON.parseObject(json);
        if (object != null && object.containsKey(KEY_TYPE)) {
            return json;
        }
        JSONObject typed = new JSONObject(true);
        typed.put(KEY_TYPE, type);
        if (object != null) {
            typed.putAll(object);
        }
        return typed.toJSONString();
    }

    public int getType() {
        return type;
    }

    /**
     * 解析附件内容
     */
    protected abstract void parseData(JSONObject data);

    /**
     * 打包附件内容，可为 null
     */
    protected abstract JSONObject packData();
}
