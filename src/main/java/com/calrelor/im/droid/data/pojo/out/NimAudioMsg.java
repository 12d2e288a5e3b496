/*
 * File payload of an audio message: file name, download URL and an mp3 download URL, duration in
 * milliseconds, md5, size and extension, held as plain fields with getters and setters.
 */
package com.calrelor.im.droid.data.pojo.out;

/**
 * 语音消息file数据
 */

public class NimAudioMsg {

    //文件名
    private String name;

    //下载地址
    private String url;

    /**
     * Duration in milliseconds.
     */
    private long dur;

    //文件md5
    private String md5;

    //文件大小
    private long size;

    //mp3格式的下载地址
    private String mp3Url;

    //文件扩展名
    private String ext;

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

    public long getDur() {
        return dur;
    }

    public void setDur(long dur) {
        this.dur = dur;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * A second download address in mp3 format, kept next to url. The two are set independently and
     * neither setter derives the other.
     */
    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
