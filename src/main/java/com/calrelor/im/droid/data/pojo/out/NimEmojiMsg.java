/*
 * Content of a sticker message: the custom attachment type and a fastjson JSONObject holding the
 * sticker's catalog and chartlet.
 */
package com.calrelor.im.droid.data.pojo.out;

import com.alibaba.fastjson.JSONObject;

/**
 * 贴图消息content数据
 */

public class NimEmojiMsg {

    /**
     * Custom attachment type; stickers use 3.
     */
    private int type;

    //贴图数据，包含catalog与chartlet
    private JSONObject data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
