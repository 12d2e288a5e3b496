/*
 * Holds one bookmarked chat message: its id, sender and group details, the collect time, and the
 * message body as JSON text in bookmarkDesc. getConvert parses that text into a NimMsgConvert with
 * fastjson on first use and caches the result in convert, so later calls skip the parse.
 */
package com.calrelor.im.droid.data.pojo;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;

public class Collect{
    private String bookmarkMsgid;
    private String bookmarkDesc;
    private String senderImAccid;
    private String senderName;//IM 昵称
    private String senderIcon;//IM 头像url
    private String groupImTid;
    private String groupName;//IM 圈子名
    private long collectTime;//收藏时间

    /**
     * Lazily filled cache of the parsed bookmarkDesc. setBookmarkDesc does not clear it, so once
     * it is filled it keeps the old parse after the text changes.
     */
    private NimMsgConvert convert;

    public NimMsgConvert getConvert() {
        // Only a null cache triggers parsing. If the parse itself yields null, the next call
        // parses again, and malformed JSON makes fastjson throw out of this getter.
        if (convert == null) {
            setConvert(JSON.parseObject(bookmarkDesc, NimMsgConvert.class));
        }

        return convert;
    }

    public void setConvert(NimMsgConvert convert) {
        this.convert = convert;
    }

    public String getBookmarkMsgid() {
        return bookmarkMsgid;
    }

    public void setBookmarkMsgid(String bookmarkMsgid) {
        this.bookmarkMsgid = bookmarkMsgid;
    }

    public String getBookmarkDesc() {
        return bookmarkDesc;
    }

    public void setBookmarkDesc(String bookmarkDesc) {
        this.bookmarkDesc = bookmarkDesc;
    }

    public String getSenderImAccid() {
        return senderImAccid;
    }

    public void setSenderImAccid(String senderImAccid) {
        this.senderImAccid = senderImAccid;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderIcon() {
        return senderIcon;
    }

    public void setSenderIcon(String senderIcon) {
        this.senderIcon = senderIcon;
    }

    public String getGroupImTid() {
        return groupImTid;
    }

    public void setGroupImTid(String groupImTid) {
        this.groupImTid = groupImTid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }
}
