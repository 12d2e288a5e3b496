/*
 * Renders a knowledge-base notification: a title chosen by tip type and a body built from an HTML
 * template, in which the file name and the knowledge-base name become tappable spans.
 * bindContentView parses the attachment data into a Knowledge object and derives a KnowledgeTip
 * from its id. The span taps call openFile and openKMS, and onItemClick opens the
 * member-management screen only for data whose id is 10. Each of these three checks its own
 * permission first. They all read the fields set by the last bind, so those fields always describe
 * the message currently shown.
 */
package com.netease.nim.demo.session.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.faceunity.R;
import com.calrelor.im.droid.data.pojo.Knowledge;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.extensions.enums.KnowledgeTip;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.netease.nim.demo.session.extension.KnowledgeAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 知识库通知
 */
public class MsgViewHolderKnowledge extends MsgViewHolderBase {

    private TextView title;
    private TextView content;

    private KnowledgeAttachment knowledgeAttachment;

    private Knowledge knowledge;

    private KnowledgeTip knowledgeTip;

    public MsgViewHolderKnowledge(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
    }

    /**
     * Both values are filled from the given data when they are not already set.
     */
    private void initObject(JSONObject data) {
        if (knowledge == null)
            knowledge = JSON.toJavaObject(data, Knowledge.class);
        // This must follow the parse above, because the tip is looked up from the parsed
        // knowledge's id.
        if (knowledgeTip == null)
            knowledgeTip = KnowledgeTip.getKnowledgeTip(knowledge.getId());
    }

    @Override
    public void bindContentView() {
        knowledgeAttachment = (KnowledgeAttachment) message.getAttachment();
        JSONObject data = knowledgeAttachment.getData();
        // Clearing both fields is what makes initObject parse again. Without it, a recycled holder
        // would keep the previous message's knowledge and tip.
        knowledge = null;
        knowledgeTip = null;
        initObject(data);
        // Authority-change tips whose old authority is 0 get the share title instead of the tip's
        // own description.
        if (knowledgeTip == KnowledgeTip.IMDKMSTipsMsgTypeAuthChange && knowledge.getOldAuth() == 0)
            title.setText(com.calrelor.im.R.string.kms_msg_tip_share);
        else
            title.setText(knowledgeTip.getDesc());
        String htmlStyleTip = KnowledgeTip.getHtmlStyleTip(knowledgeTip, knowledge);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(Html.fromHtml(htmlStyleTip));
        // Only tips with value 2 make the file name clickable.
        if (knowledgeTip.getValue() == 2) {
            ClickableSpan fileSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openFile();
                }
            };
            // The span covers the first occurrence of the file name in the rendered text. For
            // "Uploaded report.pdf" it starts at 9 and ends at 19. If the name is not found,
            // indexOf gives -1 and no span is added.
            int fileStart = spannableString.toString().indexOf(knowledge.getFileName());
            if (fileStart >= 0)
                spannableString.setSpan(fileSpan, fileStart, fileStart +
                        knowledge.getFileName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ClickableSpan kmsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openKMS();
            }
        };
        // The knowledge-base name may be absent. In that case no span is added and the text stays
        // plain.
        if (knowledge.getKnowledgeBaseName() != null) {
            int kmsStart = spannableString.toString().indexOf(knowledge.getKnowledgeBaseName());
            if (kmsStart >= 0)
                spannableString.setSpan(kmsSpan, kmsStart, kmsStart +
                        knowledge.getKnowledgeBaseName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what routes touches on the text to the ClickableSpans' onClick;
        // without it the spans would not respond.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);
    }

    @Override
    public void onItemClick() {
        if (Source.imdRepository.getUserRole().openKMS() !=
                UserRole.PermissionType.Access) return;
        // Only data whose "id" is 10 opens the members screen. Any other id does nothing, and so
        // does a holder that has not been bound yet.
        if (knowledgeAttachment == null || knowledgeAttachment.getData() == null ||
                knowledgeAttachment.getData().getInteger("id").intValue() != 10)
            return;
        Bundle bundleInit = IMDReactBridgeEntryPoint.KnowledgeMembers.getBundle();
        Bundle data = new Bundle();
        String knowledgeBaseId = knowledgeAttachment.getData().getString("knowledgeBaseId");
        // A missing knowledgeBaseId ends the tap with nothing opened.
        if (knowledgeBaseId == null) return;
        data.putString("knowledgeBaseId", knowledgeBaseId);
        bundleInit.putBundle("data", data);
        data.putBoolean("isManage", true);
        Intent intent = new Intent();
        intent.putExtra("launchOptions", bundleInit);
        intent.setClass(context, RnActivity.class);
        context.startActivity(intent);
    }

    void openFile() {
        // Opening a file needs its own KMS-file permission, separate from the general KMS
        // permission. It passes the file and knowledge-base ids of the currently bound knowledge.
        if (Source.imdRepository.getUserRole().openKMSFile() !=
                UserRole.PermissionType.Access) return;
        String fileId = knowledge.getFileId();
        String fileName = knowledge.getFileName();
        String silosId = knowledge.getKnowledgeBaseId();
        String silosFileId = knowledge.getKnowledgeBaseFileId();
        IMDHelper.OpenKnowledgeFile(context, fileName, fileId, silosId, silosFileId, null);
    }

    /**
     * Open KMS
     */
    void openKMS() {
        // The base id is read from the raw attachment data instead of the parsed knowledge; if the
        // id is missing, nothing opens.
        if (Source.imdRepository.getUserRole().openKMS() !=
                UserRole.PermissionType.Access) return;
        Bundle bundleInit = IMDReactBridgeEntryPoint.KnowledgeSilosCatalog.getBundle();
        Bundle data = new Bundle();
        String knowledgeBaseId = knowledgeAttachment.getData().getString("knowledgeBaseId");
        if (knowledgeBaseId == null) return;
        data.putString("knowledgeBaseId", knowledgeBaseId);
        bundleInit.putBundle("data", data);
        Intent intent = new Intent();
        intent.putExtra("launchOptions", bundleInit);
        intent.setClass(context, RnActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getContentResId() {
        return com.calrelor.im.R.layout.nim_message_item_knowledge;
    }

    @Override
    protected int leftBackground() {
        return com.calrelor.im.R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return com.calrelor.im.R.drawable.nim_message_right_blue_bg;
    }
}
