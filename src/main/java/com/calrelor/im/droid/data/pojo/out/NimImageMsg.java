/*
 * File payload of an image message: width, height, extension, file name, size, download URL, md5
 * and an image type string, held as plain fields with getters and setters.
 */
package com.calrelor.im.droid.data.pojo.out;

/**
 * 图片消息file数据
 */

public class NimImageMsg {

    //宽度
    private int w;

    //高度
    private int h;

    //文件扩展名
    private String ext;

    //文件名
    private String name;

    //文件大小
    private long size;

    //下载地址
    private String url;

    //文件md5
    private String md5;

    /**
     * Image type. The reverse conversion uses it as the attachment extension in place of ext.
     */
    private String type;

    /**
     * Width and height are ints and stay 0 until set.
     */
    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Both ext and type are stored, and setting one never changes the other. The reverse
     * conversion reads this one as the attachment extension, so a value placed only in ext is not
     * used there.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
