/*
 * Holds the data fields of a bookmarked message: the account ids involved, the source team id, the
 * bookmarked message id and its description. Each field is a plain getter and setter pair with no
 * checks.
 */
package com.calrelor.im.droid.data.pojo.out;

/**
 * 消息基础data数据
 */

public class NimBaseMsg {

    //收藏数据data.imAccid字段
    public String getImAccid() {
        return imAccid;
    }

    public void setImAccid(String imAccid) {
        this.imAccid = imAccid;
    }

    private String imAccid;

    //收藏数据data.imAccidFrom字段
    public String getImAccidFrom() {
        return imAccidFrom;
    }

    public void setImAccidFrom(String imAccidFrom) {
        this.imAccidFrom = imAccidFrom;
    }

    private String imAccidFrom;

    //收藏数据data.imTidFrom字段
    public String getImTidFrom() {
        return imTidFrom;
    }

    public void setImTidFrom(String imTidFrom) {
        this.imTidFrom = imTidFrom;
    }

    private String imTidFrom;

    //收藏数据data.bookmarkMsgid字段
    public long getBookmarkMsgid() {
        return bookmarkMsgid;
    }

    public void setBookmarkMsgid(long bookmarkMsgid) {
        this.bookmarkMsgid = bookmarkMsgid;
    }

    /**
     * Primitive long, so the message id reads 0 until set rather than null.
     */
    private long bookmarkMsgid;

    //收藏数据data.bookmarkDesc字段
    public String getBookmarkDesc() {
        return bookmarkDesc;
    }

    public void setBookmarkDesc(String bookmarkDesc) {
        this.bookmarkDesc = bookmarkDesc;
    }

    private String bookmarkDesc;
}
