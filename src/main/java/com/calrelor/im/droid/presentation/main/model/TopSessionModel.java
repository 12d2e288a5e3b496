/*
 * Holds an IM account id, session type, nickname and avatar URL for one session entry, with
 * identity based on the account id alone.
 */
package com.calrelor.im.droid.presentation.main.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class TopSessionModel {
    private String imAccid;
    private SessionTypeEnum sessionType;
    private String nickName;
    private String avatarURL;

    /**
     * A null id reads back as an empty string, so equals and hashCode never see null.
     */
    public String getImAccid() {
        return imAccid == null ? "" : imAccid;
    }

    public void setImAccid(String imAccid) {
        this.imAccid = imAccid;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public String getNickName() {
        // A null nickname is replaced by a fixed placeholder string, not by an empty one.
        return nickName == null ? "无" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarURL() {
        return avatarURL == null ? "" : avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TopSessionModel)) {
            return false;
        }
        TopSessionModel other = (TopSessionModel) obj;
        // Only the account id is compared. Two models with null ids, or one null and one empty,
        // are equal regardless of session type or nickname.
        if (getImAccid().equals(other.getImAccid())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getImAccid().hashCode();
    }
}
