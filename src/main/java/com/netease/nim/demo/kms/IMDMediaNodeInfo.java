package com.netease.nim.demo.kms;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A media node (image, video or other file) of a knowledge-base directory tree, as the React
 * Native side and the "updteKMSMediaNodes" broadcast send it and as SocketTool sends new nodes.
 * Parsed by fastjson and passed between activities as Serializable.
 */
public class IMDMediaNodeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** type of an image node. */
    private static final String TYPE_MEDIA_IMAGE = "mediaImg";

    /** type of a video node. */
    private static final String TYPE_MEDIA_VIDEO = "mediaVideo";

    private String nodeId;

    private String parentId;

    /** Order among the siblings; MediaNodesActivity lists the largest first. */
    public int sortId;

    public String title;

    private String fileName;

    private String fileId;

    private String knowledgeBaseFileId;

    private String extension;

    public String thumbnailPath;

    /** "mediaImg", "mediaVideo" or another file type. */
    private String type;

    /** Follows type; never taken from JSON. */
    @JSONField(serialize = false, deserialize = false)
    public MediaNodeType mediaType = MediaNodeType.File;

    /** Signed download URL, fetched on demand; "" until then, never null. */
    private String signURL = "";

    /** Whether the node is chosen in MediaNodesActivity's choose mode. */
    public boolean isSelected;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getKnowledgeBaseFileId() {
        return knowledgeBaseFileId;
    }

    public void setKnowledgeBaseFileId(String knowledgeBaseFileId) {
        this.knowledgeBaseFileId = knowledgeBaseFileId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getType() {
        return type;
    }

    /**
     * Also sets mediaType: Image for "mediaImg", Video for "mediaVideo", File for anything else.
     */
    public void setType(String type) {
        this.type = type;
        if (TYPE_MEDIA_IMAGE.equals(type)) {
            mediaType = MediaNodeType.Image;
        } else if (TYPE_MEDIA_VIDEO.equals(type)) {
            mediaType = MediaNodeType.Video;
        } else {
            mediaType = MediaNodeType.File;
        }
    }

    @JSONField(serialize = false)
    public MediaNodeType getMediaType() {
        return mediaType;
    }

    public String getSignURL() {
        return signURL;
    }

    /**
     * Null is kept as "".
     */
    public void setSignURL(String signURL) {
        this.signURL = signURL == null ? "" : signURL;
    }
}
