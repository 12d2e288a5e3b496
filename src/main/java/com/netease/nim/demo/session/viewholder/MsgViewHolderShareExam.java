/*
 * Renders three kinds of shared content, exam papers, questionnaires and questionnaire
 * invitations, in one card layout and opens the matching screen on tap. bindContentView picks the
 * kind by instanceof and stores the typed attachment in that kind's field. onItemClick checks the
 * kinds in the same order and reads that field, so a tap relies on the current message having been
 * bound. Each tap first checks the user's role for the matching permission and does nothing
 * without Access.
 */
package com.netease.nim.demo.session.viewholder;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.droid.presentation.utilities.GlideEngine;
import com.netease.nim.demo.session.extension.ExamPaperAttachment;
import com.netease.nim.demo.session.extension.InviteQuestionnaireAttachment;
import com.netease.nim.demo.session.extension.QuestionnaireAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.ArrayList;

public class MsgViewHolderShareExam extends MsgViewHolderBase {
    private TextView tipTextView;
    private TextView examNameTextView;
    private ImageView logoImageView;
    private ImageView examImageView;
    /**
     * Only the field for the current attachment kind is refreshed on bind, so the other two may
     * still hold attachments from earlier messages shown in this holder.
     */
    private ExamPaperAttachment examPaperAttachment;
    private QuestionnaireAttachment questionnaireAttachment;
    private InviteQuestionnaireAttachment inviteQuestionnaireAttachment;


    public MsgViewHolderShareExam(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        tipTextView = findViewById(R.id.tip);
        examNameTextView = findViewById(R.id.examName);

        examImageView = (ImageView) findViewById(R.id.examImageView);
        logoImageView = (ImageView) findViewById(R.id.logo);


    }

    @Override
    public void bindContentView() {
        // Both images are reset to their defaults on every bind because the holder is recycled.
        // The exam branch then swaps the logo, and the cover image is replaced only when the
        // attachment has a non-empty picture URL.
        logoImageView.setImageDrawable(context.getDrawable(R.drawable.questionnaire_message));
        examImageView.setImageDrawable(context.getDrawable(R.drawable.exampaper_message));

        if (message.getAttachment() instanceof ExamPaperAttachment) {
            logoImageView.setImageDrawable(context.getDrawable(R.drawable.message_exam_logo));
            tipTextView.setText(R.string.message_exam_test_paper);

            examPaperAttachment = (ExamPaperAttachment) message.getAttachment();
            examNameTextView.setText(examPaperAttachment.getExamName());

            if (!TextUtils.isEmpty(examPaperAttachment.getExamPic()))
                GlideEngine.createGlideEngine().loadImage(context, examPaperAttachment.getExamPic(), examImageView, 15);

        } else if (message.getAttachment() instanceof QuestionnaireAttachment) {
            tipTextView.setText(R.string.message_questionnaire);
            questionnaireAttachment = (QuestionnaireAttachment) message.getAttachment();
            examNameTextView.setText(questionnaireAttachment.getName());

            if (!TextUtils.isEmpty(questionnaireAttachment.getThemePic()))
                GlideEngine.createGlideEngine().loadImage(context, questionnaireAttachment.getThemePic(), examImageView, 15);

        } else if (message.getAttachment() instanceof InviteQuestionnaireAttachment) {

            tipTextView.setText(R.string.message_questionnaire_invite);
            inviteQuestionnaireAttachment = (InviteQuestionnaireAttachment) message.getAttachment();

            examNameTextView.setText(inviteQuestionnaireAttachment.getName());

            if (!TextUtils.isEmpty(inviteQuestionnaireAttachment.getThemePic()))
                GlideEngine.createGlideEngine().loadImage(context, inviteQuestionnaireAttachment.getThemePic(), examImageView, 15);

        }

    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_exam_paper;
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
    }

    @Override
    public void onItemClick() {

        // An attachment of none of the three kinds matches no branch, so the tap does nothing.
        if (message.getAttachment() instanceof ExamPaperAttachment) {
            if (Source.imdRepository.getUserRole().examDetail() != UserRole.PermissionType.Access) {
                return;
            }

            // The exam screen opens in share mode with the native navigation bar hidden, and the
            // exam ID travels in the nested "data" bundle.
            Bundle bundle = IMDReactBridgeEntryPoint.TrainExamPaper.getBundle();
            bundle.putBoolean("navigationBarHidden", true);

            Bundle property = new Bundle();
            property.putString("memberExamId", examPaperAttachment.getCourseMemberExamId());
            property.putBoolean("shareMode", true);
            bundle.putBundle("data", property);
            RnActivity.start(context, bundle);

        } else if (message.getAttachment() instanceof QuestionnaireAttachment) {

            if (Source.imdRepository.getUserRole().questionnaireDetail() != UserRole.PermissionType.Access) {
                return;
            }

            //h5
            String targetId = questionnaireAttachment.getCourseFormMemberAnswerId();
            // The answer ID is percent-encoded into the route fragment. The token is not put in
            // the URL; it is sent as a header JSON string such as {"token":"abc"}.
            String webURL = Constants.Web + "/#/surveyRenderer/view/" + Uri.encode(targetId);

            JSONObject header = new JSONObject();
            header.put("token", Source.imdRepository.getTeam().getToken());

            String title = context.getString(R.string.h5_questionnaire_title);

            // These options configure the page's share action: actionType shareSurvey, the answer
            // ID, and empty member and group lists.
            JSONObject options = new JSONObject();
            options.put("needGroup", true);
            options.put("canChooseDepartment", true);
            options.put("confirmTitle", context.getString(R.string.ok));
            options.put("navigationTitle", context.getString(R.string.nav_btn_title_invite_questionnaire));
            options.put("actionType", "shareSurvey");
            JSONObject actionPayload = new JSONObject();
            actionPayload.put("memberList", new ArrayList());
            actionPayload.put("groupList", new ArrayList());
            actionPayload.put("answerId", targetId);
            options.put("actionPayload", actionPayload);
            // The header and options go as JSON strings to the long AgentWebActivity overload,
            // along with the title and the surveyShare tag.
            AgentWebActivity.newInstance(context, webURL, header.toJSONString(), title, "surveyShare", options.toJSONString(), false, false, "");
        } else if (message.getAttachment() instanceof InviteQuestionnaireAttachment) {
            if (Source.imdRepository.getUserRole().inviteQuestionnaireDetail() != UserRole.PermissionType.Access) {
                return;
            }

            // Invitations open the same React Native InvestigationWrite entry point, keyed by
            // courseSurveyHistoryId, that from-type 3 service notifications use.
            String targetId = inviteQuestionnaireAttachment.getCourseSurveyHistoryId();
            Bundle bundle = IMDReactBridgeEntryPoint.InvestigationWrite.getBundle();
            Bundle property = new Bundle();
            property.putString("courseSurveyHistoryId", targetId);
            bundle.putBundle("data", property);
            RnActivity.start(context, bundle);
        }
    }
}
