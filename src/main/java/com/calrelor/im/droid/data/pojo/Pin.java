/*
 * Holds one pin record's string fields plus a NimMsgConvert that is built lazily from the pinDesc
 * JSON text. Every other member is a plain getter or setter with no checks.
 */
package com.calrelor.im.droid.data.pojo;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;

public class Pin {
    private String pinMsgid;
    private String pinDesc;
    private String pinerImAccid;
    private String msgTime;
    private String imTidFrom;
    private String imAccidFrom;
    private String imAccidSender;
    private String senderName;
    /**
     * Cached parsed form of pinDesc, filled by getConvert on first use or set directly through
     * setConvert.
     */
    private NimMsgConvert convert;

    /**
     * Parses pinDesc into NimMsgConvert only while the cache is null, so later calls return the
     * same object. setPinDesc does not clear the cache. If parsing yields null, the next call
     * parses again.
     */
    public NimMsgConvert getConvert(){
        if(convert==null){
            setConvert(JSON.parseObject(pinDesc, NimMsgConvert.class));
        }
        return convert;
    }

    public void setConvert(NimMsgConvert convert) {
        this.convert = convert;
    }

    public String getPinMsgid() {
        return pinMsgid;
    }

    public void setPinMsgid(String pinMsgid) {
        this.pinMsgid = pinMsgid;
    }

    public String getPinDesc() {
        return pinDesc;
    }

    public void setPinDesc(String pinDesc) {
        this.pinDesc = pinDesc;
    }

    public String getPinerImAccid() {
        return pinerImAccid;
    }

    public void setPinerImAccid(String pinerImAccid) {
        this.pinerImAccid = pinerImAccid;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getImAccidSender() {
        return imAccidSender;
    }

    public void setImAccidSender(String imAccidSender) {
        this.imAccidSender = imAccidSender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getImAccidFrom() {
        return imAccidFrom;
    }

    public void setImAccidFrom(String imAccidFrom) {
        this.imAccidFrom = imAccidFrom;
    }

    public String getImTidFrom() {
        return imTidFrom;
    }

    public void setImTidFrom(String imTidFrom) {
        this.imTidFrom = imTidFrom;
    }

}
