package com.calrelor.im.droid.data.pojo;

import java.util.List;

/**
 * Data of a knowledge base notification message. id is the tip code that KnowledgeTip matches,
 * and oldAuth of 0 means there was no previous permission.
 */
public class Knowledge {
    private int id;//通知类型
    private String knowledgeBaseId;//知识库ID
    private String knowledgeBaseName;//知识库名称
    private String knowledgeBaseFileId;//知识库文件ID
    private String fileId;//文件ID
    private String fileName;//文件名称
    private String nodeName;//节点名称
    private String teamMemberName;//操作人名称
    private String memberName;//离职会员名称
    private int oldAuth;//原权限
    private int newAuth;//新权限
    private int subscriberType;//订阅者类型
    /**
     * Elements are untyped Object; only the size is read.
     */
    private List<Object> files;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKnowledgeBaseId() {
        return knowledgeBaseId;
    }

    public void setKnowledgeBaseId(String knowledgeBaseId) {
        this.knowledgeBaseId = knowledgeBaseId;
    }

    public String getKnowledgeBaseName() {
        return knowledgeBaseName;
    }

    public void setKnowledgeBaseName(String knowledgeBaseName) {
        this.knowledgeBaseName = knowledgeBaseName;
    }

    public String getKnowledgeBaseFileId() {
        return knowledgeBaseFileId;
    }

    public void setKnowledgeBaseFileId(String knowledgeBaseFileId) {
        this.knowledgeBaseFileId = knowledgeBaseFileId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getTeamMemberName() {
        return teamMemberName;
    }

    public void setTeamMemberName(String teamMemberName) {
        this.teamMemberName = teamMemberName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getOldAuth() {
        return oldAuth;
    }

    public void setOldAuth(int oldAuth) {
        this.oldAuth = oldAuth;
    }

    public int getNewAuth() {
        return newAuth;
    }

    public void setNewAuth(int newAuth) {
        this.newAuth = newAuth;
    }

    public int getSubscriberType() {
        return subscriberType;
    }

    public void setSubscriberType(int subscriberType) {
        this.subscriberType = subscriberType;
    }

    /**
     * Returns the stored list itself, which is null until set.
     */
    public List<Object> getFiles() {
        return files;
    }

    public void setFiles(List<Object> files) {
        this.files = files;
    }
}
