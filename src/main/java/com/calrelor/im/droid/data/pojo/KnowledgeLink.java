/*
 * Describes one link to a knowledge base: its id, icon and name as text and whether it is
 * published, each held in a field with a plain getter and setter and no checks.
 */
package com.calrelor.im.droid.data.pojo;

public class KnowledgeLink {
    private String knowledgeBaseId;
    private String knowledgeBaseIcon;
    private String knowledgeBaseName;
    /**
     * A primitive, so a new object reports unpublished until setPublished(true) runs.
     */
    private boolean published;

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getKnowledgeBaseId() {
        return knowledgeBaseId;
    }

    public void setKnowledgeBaseId(String knowledgeBaseId) {
        this.knowledgeBaseId = knowledgeBaseId;
    }

    public String getKnowledgeBaseIcon() {
        return knowledgeBaseIcon;
    }

    public void setKnowledgeBaseIcon(String knowledgeBaseIcon) {
        this.knowledgeBaseIcon = knowledgeBaseIcon;
    }

    public String getKnowledgeBaseName() {
        return knowledgeBaseName;
    }

    public void setKnowledgeBaseName(String knowledgeBaseName) {
        this.knowledgeBaseName = knowledgeBaseName;
    }
}
