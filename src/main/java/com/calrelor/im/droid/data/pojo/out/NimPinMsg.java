/*
 * Holds the data fields of a pinned message: sender and source account ids, source team id, the
 * pinned message id, its description and the send time. It carries the same kinds of fields as the
 * bookmark data under pin-specific names, plus the sender and the time, and every field is a plain
 * getter and setter pair with no checks.
 */
package com.calrelor.im.droid.data.pojo.out;

/**
 * 消息基础data数据
 */

public class NimPinMsg {

    private String imAccidSender;

    public String getImAccidSender() {
        return imAccidSender;
    }

    public void setImAccidSender(String imAccidSender) {
        this.imAccidSender = imAccidSender;
    }

    private String imAccidFrom;

    //data.imAccidFrom字段
    public String getImAccidFrom() {
        return imAccidFrom;
    }

    public void setImAccidFrom(String imAccidFrom) {
        this.imAccidFrom = imAccidFrom;
    }

    private String imTidFrom;

    //data.imTidFrom字段
    public String getImTidFrom() {
        return imTidFrom;
    }

    public void setImTidFrom(String imTidFrom) {
        this.imTidFrom = imTidFrom;
    }

    private String imAccid;

    //data.imAccid字段
    public String getImAccid() {
        return imAccid;
    }

    public void setImAccid(String imAccid) {
        this.imAccid = imAccid;
    }

    /**
     * Primitive longs, so pinMsgid and msgTime read 0 until set rather than null.
     */
    private long pinMsgid;

    //data.pinMsgid字段
    public long getPinMsgid() {
        return pinMsgid;
    }

    public void setPinMsgid(long pinMsgid) {
        this.pinMsgid = pinMsgid;
    }

    private String pinDesc;

    //data.pinDesc字段
    public String getPinDesc() {
        return pinDesc;
    }

    public void setPinDesc(String pinDesc) {
        this.pinDesc = pinDesc;
    }

    private long msgTime;

    //消息发送时间
    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
