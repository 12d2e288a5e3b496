/*
 * File payload of a video message: width, height, extension, size, file name, download URL and a
 * cover image URL, held as plain fields with getters and setters.
 */
package com.calrelor.im.droid.data.pojo.out;

/**
 * 视频消息file数据
 */

public class NimVideoMsg {

    //宽度
    private int w;

    //高度
    private int h;

    //文件扩展名
    private String ext;

    //文件大小
    private long size;

    //文件名
    private String name;

    //下载地址
    private String url;

    //封面地址
    private String thumbUrl;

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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The cover image address, separate from url. Unlike the audio and image payloads, this one
     * carries no md5.
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
