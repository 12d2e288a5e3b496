/*
 * Reads shared-content fields from a JSON payload and classifies the payload by its numeric "id"
 * using the constants below. parseData stores the object and packData returns it unchanged. The
 * field is protected, so subclasses read their extra keys from the same object.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

public class ShareAttachment extends CustomAttachment {

    /**
     * Values of the "id" field that the is* methods test.
     */
    public static final int URL = 1;
    public static final int URLINFO= 2;
    public static final int SHARE = 3;
    public static final int SHAREFILE = 4;
    public static final int EXAMPAPER = 5;
    public static final int INVITE_QUESTIONNAIRE = 6;
    public static final int QUESTIONNAIRE = 7;
    protected JSONObject data;

    public ShareAttachment() {
        super(1014);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    /**
     * Reads the same "fileName" key as getFileName.
     */
    public String getShareName() {
        return data.getString("fileName");
    }

    public String getUrl() {
        return data.getString("url");
    }

    public String getFileId() {
        return data.getString("fileId");
    }

    public String getFileName() {
        return data.getString("fileName");
    }


    /**
     * An absent id reads as 0, so every is* check then returns false.
     */
    public int id() {
        return data.getIntValue("id");
    }

    public String getDescription() {
        return data.getString("description");
    }

    public String getTitle() {
        return data.getString("title");
    }

    public String getIcon() {
        return data.getString("icon");
    }

    //是否为外链分享
    public boolean isUrl() {
        // True for both the URL and URLINFO ids.
        return id() == 1 || id() == 2;
    }

    //是否为资料分享
    public boolean isShare() {
        // True for both the SHARE and SHAREFILE ids.
        return id() == 3 || id() == 4;
    }

    public boolean isExam() {
        return id() == 5;
    }

    public boolean isQuestionnaire() {
        return id() == 7;
    }

    public boolean isInviteQuestionnaire() {
        return id() == 6;
    }

}
