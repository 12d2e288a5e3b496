/*
 * Extends ShareAttachment with questionnaire-answer getters; each call reads themePic, name or
 * courseFormMemberAnswerId from the inherited JSON payload.
 */
package com.netease.nim.demo.session.extension;

/**
 * 问卷共享
 */

public class QuestionnaireAttachment extends ShareAttachment {

    private String courseFormMemberAnswerId;
    private String name;
    private String themePic;

    public String getThemePic() {
        return data.getString("themePic");
    }

    public String getName() {
        return data.getString("name");
    }


    public String getCourseFormMemberAnswerId() {
        return data.getString("courseFormMemberAnswerId");
    }

}
