package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 引用回复消息, type code 1011.
 *
 * The payload, as MsgCreateHelper builds it: {"type": 1011, "id": 1, "text": the reply's own
 * text, "replyMsg": the quoted message}. The quoted message carries fromNick, text, showText,
 * from, to, scene ("p2p" or "team"), time and idServer (the server id as a string).
 */
public class ReplyAttachment extends CustomAttachment {

    private JSONObject data;

    public ReplyAttachment() {
        super(1011);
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

    /**
     * 回复内容
     */
    public String getText() {
        return data.getString("text");
    }

    /**
     * The reply's own text, as getText; this is what the reply says when it is turned into a task.
     */
    public String getContent() {
        return getText();
    }

    /**
     * A copy of the quoted message's JSON (null when the payload has none), so a caller building a
     * new reply from it leaves this attachment as it is.
     */
    public JSONObject getReplyMsg() {
        JSONObject replyMsg = replyMsg();
        return replyMsg == null ? null : (JSONObject) replyMsg.clone();
    }

    /**
     * 被引用消息的显示文字: its showText, else its text, else "".
     */
    public String getReplyMsgText() {
        JSONObject replyMsg = replyMsg();
        if (replyMsg == null) {
            return "";
        }
        String showText = replyMsg.getString("showText");
        if (showText != null && !showText.isEmpty()) {
            return showText;
        }
        String text = replyMsg.getString("text");
        return text == null ? "" : text;
    }

    /**
     * The quoted message's sender account.
     */
    public String getFrom() {
        return replyString("from");
    }

    /**
     * The quoted message's receiver: the other account (P2P) or the team id.
     */
    public String getTo() {
        return replyString("to");
    }

    /**
     * "p2p" or "team".
     */
    public String getScene() {
        return replyString("scene");
    }

    /**
     * The quoted message's server id, as a string of digits; null when missing.
     */
    public String getIdServer() {
        return replyString("idServer");
    }

    /**
     * The quoted message's time in epoch milliseconds, 0 when missing.
     */
    public long getTime() {
        JSONObject replyMsg = replyMsg();
        return replyMsg == null ? 0 : replyMsg.getLongValue("time");
    }

    private JSONObject replyMsg() {
        return data == null ? null : data.getJSONObject("replyMsg");
    }

    private String replyString(String key) {
        JSONObject replyMsg = replyMsg();
        return replyMsg == null ? null : replyMsg.getString(key);
    }
}
