package com.calrelor.im.droid.data.pojo;

/**
 * One preview line of a merged-forward message, an entry of msgSimpleList. text reads as
 * "nick:content".
 */
public class MsgSimple {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
