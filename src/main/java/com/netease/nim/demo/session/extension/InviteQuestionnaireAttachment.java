/*
 * Adds questionnaire-invitation getters to ShareAttachment; each call reads themePic, name or
 * courseSurveyHistoryId from the inherited JSON payload.
 */
package com.netease.nim.demo.session.extension;

public class InviteQuestionnaireAttachment extends ShareAttachment {

    private String courseSurveyHistoryId;
    private String name;
    private String themePic;

    public String getThemePic() {
        return data.getString("themePic");
    }

    public String getName() {
        return data.getString("name");
    }


    public String getCourseSurveyHistoryId() {
        return data.getString("courseSurveyHistoryId");
    }

}
