/*
 * Stores a merged-record payload and decodes its "msgSimpleList" array into MsgSimple objects when
 * parseData runs; packData and getData return the stored JSON unchanged.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.pojo.MsgSimple;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并消息
 */
public class MergeAttachment extends CustomAttachment {
    private JSONObject data;
    private List<MsgSimple> msgSimples = new ArrayList<>();

    public MergeAttachment() {
        super(1051);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;

        // The list is cleared and refilled only when the array exists, so a payload without the
        // array keeps entries from an earlier parse. Elements that convert to null are skipped.
        JSONArray msgSimpleList = data.getJSONArray("msgSimpleList");
        if (msgSimpleList != null) {
            msgSimples.clear();
            for (int i = 0; i < msgSimpleList.size(); i++) {
                JSONObject json = msgSimpleList.getJSONObject(i);
                MsgSimple msgSimple = json.toJavaObject(MsgSimple.class);
                if (msgSimple != null) {
                    msgSimples.add(msgSimple);
                }
            }
        }

    }


    public String getTitle() {
        return data.getString("recordFromName");
    }


    /**
     * Returns the internal list itself, so a caller's changes affect this attachment.
     */
    public List<MsgSimple> getMsgSimples() {
        return msgSimples;
    }


    public JSONObject getData() {
        return data;
    }


    @Override
    protected JSONObject packData() {
        return data;
    }


}
