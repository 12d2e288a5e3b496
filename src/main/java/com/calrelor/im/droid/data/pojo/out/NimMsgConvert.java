package com.calrelor.im.droid.data.pojo.out;

/**
 * 消息转换数据，收藏的bookmarkDesc与Pin的pinDesc即为其JSON文本
 */

public class NimMsgConvert {

    /**
     * "text", "audio", "image", "video", or "custom-type..." for custom messages.
     */
    private String type;

    //消息摘要文本
    private String showText;

    //消息文本
    private String text;

    //发送者头像url
    private String avatar;

    /**
     * Media payload: a NimAudioMsg, NimImageMsg or NimVideoMsg when built, and a JSONObject or JSON
     * text after being parsed back.
     */
    private Object file;

    /**
     * Custom message payload, either JSON text or a JSONObject.
     */
    private Object content;

    //消息客户端ID
    private String idClient;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Object getFile() {
        return file;
    }

    public void setFile(Object file) {
        this.file = file;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getIdClient() {
        return idClient;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }
}
