/*
 * Share payload for an exam paper, which the parser creates when the shared id is 5; each getter
 * reads its value straight from the inherited data JSON on every call.
 */
package com.netease.nim.demo.session.extension;

public class ExamPaperAttachment extends ShareAttachment {
    private String examPic;
    private String examName;
    private String courseMemberExamId;
    private String examPaper_message;

    public String getExamPic() {
        // fastjson's getString returns null when the key is absent.
        return data.getString("examPic");
    }

    public String getExamName() {
        return data.getString("examName");
    }

    public String getCourseMemberExamId() {
        return data.getString("courseMemberExamId");
    }

    public String getExamPaper_message() {
        return data.getString("examPaper_message");
    }
}
