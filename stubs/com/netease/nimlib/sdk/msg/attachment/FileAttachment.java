/*
 * Stand-in for the IM cloud SDK (not served): a file carried by a message, local path plus cloud URL.
 */
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.cloud.Cloud;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MessageBuilder fills path, size, md5, extension and display name from the file; the cloud sets
 * the URL when the message is sent.
 */
public class FileAttachment implements MsgAttachment {

    private String path;
    private String url;
    private long size;
    private String md5;
    private String extension;
    private String displayName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** Without the dot, e.g. "jpg". */
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The name without its extension: from the display name, else from the path or URL, else the
     * md5. "photo.jpg" gives "photo".
     */
    public String getFileName() {
        String name = displayName;
        if (isEmpty(name) && !isEmpty(path)) {
            name = new File(path).getName();
        }
        if (isEmpty(name) && !isEmpty(url)) {
            name = url.substring(url.lastIndexOf('/') + 1);
        }
        if (isEmpty(name)) {
            return md5;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Where a download of this file should be written: in the "file" folder (made if missing) of
     * the SDK storage root (SDKOptions.sdkStorageRootPath, else the temp directory), named by md5
     * (else by file name) plus the extension.
     */
    public String getPathForSave() {
        String base = isEmpty(md5) ? getFileName() : md5;
        if (isEmpty(base)) {
            base = Integer.toHexString(System.identityHashCode(this));
        }
        String name = isEmpty(extension) ? base : base + "." + extension;
        File folder = new File(Cloud.get().storageRoot(), "file");
        folder.mkdirs();
        return new File(folder, name).getPath();
    }

    @Override
    public String toJson(boolean send) {
        Map<String, Object> json = new LinkedHashMap<>();
        putJson(json, send);
        return JSON.toJSONString(json);
    }

    /**
     * Adds this attachment's fields to the JSON; subclasses add theirs after calling super. The
     * local path stays out of JSON that is sent.
     */
    protected void putJson(Map<String, Object> json, boolean send) {
        if (!send && path != null) {
            json.put("path", path);
        }
        json.put("url", url);
        json.put("size", size);
        json.put("md5", md5);
        json.put("ext", extension);
        json.put("name", displayName);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
