/*
 * Renders a verification card message with a title, an HTML tip and a fixed logo, plus agree and
 * reject buttons that appear only when the attachment id is 1. Each bind resets the buttons to
 * neutral and, for id 1, fetches the current approval status asynchronously, then repaints through
 * verifyFile unless the holder has been rebound meanwhile. Pressing a button sends the file id,
 * applicant member id and a mode to the verify task, and repaints on success. A click on the card
 * routes ids 20 and 21 to audit pages by target type, and otherwise opens the attached file only
 * when the user's cloud-file permission is Access.
 */
package com.netease.nim.demo.session.viewholder;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CommonTask;
import com.calrelor.im.droid.domian.interactor.GetPubLinkAuthStatusTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.interactor.VerifyPubLinkAuthTask;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.netease.nim.demo.session.extension.VerifyAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderVerify extends MsgViewHolderBase {
    private TextView title;
    private TextView content;
    private ImageView logo;
    /**
     * Replaced on every bindContentView and read by the button handlers, the click routing and the
     * async callbacks.
     */
    private VerifyAttachment verifyAttachment;

    /**
     * Container for both action buttons; its visibility is recomputed on each bind from the
     * attachment id.
     */
    private View bottomButton;
    private Button passButton;
    private Button refuseButton;


    /**
     * These labels and icons are what verifyFile and resetButtons repaint; the Button views only
     * take clicks.
     */
    private TextView passTextView;
    private ImageView passImgView;
    private TextView refuseTextView;
    private ImageView refuseImgView;

    public MsgViewHolderVerify(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        title = (TextView) view.findViewById(com.faceunity.R.id.title);
        content = (TextView) view.findViewById(com.faceunity.R.id.content);
        logo = (ImageView) view.findViewById(com.calrelor.im.R.id.imageView3);

        // The logo is the same for every card, so it is set once here rather than on each bind.
        logo.setImageDrawable(context.getResources().getDrawable(com.calrelor.im.R.drawable.msg_verify_logo));

        bottomButton = (View) findViewById(com.calrelor.im.R.id.bottom_button);
        bottomButton.setVisibility(View.VISIBLE);
        passButton = (Button) findViewById(com.calrelor.im.R.id.pass_button);
        refuseButton = (Button) findViewById(com.calrelor.im.R.id.refuse_button);

        passTextView = (TextView) findViewById(com.calrelor.im.R.id.pass_title);
        passImgView = (ImageView) findViewById(com.calrelor.im.R.id.pass_img);

        refuseTextView = (TextView) findViewById(com.calrelor.im.R.id.refuse_title);
        refuseImgView = (ImageView) findViewById(com.calrelor.im.R.id.refuse_img);

        // 1 = agree, 3 = reject
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPubLinkStatus(1);
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPubLinkStatus(3);
            }
        });
    }


    /**
     * Sends the file id, applicant member id and mode from the currently bound attachment. On
     * success the buttons are repainted as agreed only when mode is 1, so mode 3 paints the
     * rejected state. On error the message is toasted and the buttons keep their previous look.
     */
    private void verifyPubLinkStatus(final Integer mode) {
        UseCaseHandler.getInstance().execute(new VerifyPubLinkAuthTask(), UseCaseRequestFactory.buildVerifyPubLinkStatusRequest(verifyAttachment.getFileId(), verifyAttachment.getApplyMemberId(), mode), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                verifyFile(mode.intValue() == 1);
            }

            @Override
            public void onError(String errorMessage) {
                AndroidKit.toast(errorMessage);
            }
        });
    }

    /**
     * Paints one decided state. With true: pass shows the agreed label in theme color with the
     * selected pass icon, and refuse shows the plain reject label in grey. With false: pass shows
     * the plain agree label in grey, and refuse shows the rejected label in red with the selected
     * refuse icon.
     */
    private void verifyFile(boolean resBool) {
        String passTitle = AndroidKit.getString(resBool == true ? com.calrelor.im.R.string.im_msg_verify_btn_agreed : com.calrelor.im.R.string.agree);
        passTextView.setText(passTitle);
        int passColor = resBool == true ? context.getResources().getColor(com.calrelor.im.R.color.color_theme) : context.getResources().getColor(com.calrelor.im.R.color.grey);
        passTextView.setTextColor(passColor);
        Drawable passImg = content.getResources().getDrawable(resBool == true ? com.calrelor.im.R.drawable.msg_btn_pass_selected : com.calrelor.im.R.drawable.msg_btn_pass);
        passImgView.setImageDrawable(passImg);

        String refuseTitle = AndroidKit.getString(resBool == true ? com.calrelor.im.R.string.reject : com.calrelor.im.R.string.im_msg_verify_btn_rejected);
        refuseTextView.setText(refuseTitle);
        int refuseColor = resBool == true ? context.getResources().getColor(com.calrelor.im.R.color.grey) : context.getResources().getColor(com.hb.dialog.R.color.actionsheet_red);
        refuseTextView.setTextColor(refuseColor);
        Drawable refuseImg = content.getResources().getDrawable(resBool == true ? com.calrelor.im.R.drawable.msg_btn_refuse : com.calrelor.im.R.drawable.msg_btn_refuse_selected);
        refuseImgView.setImageDrawable(refuseImg);
    }

    /**
     * Neutral state with both labels grey and unselected icons. Holders are reused, so without
     * this a card would keep the previous message's painted decision until its own status arrived,
     * or indefinitely for ids other than 1.
     */
    private void resetButtons() {
        passTextView.setText(AndroidKit.getString(com.calrelor.im.R.string.agree));
        passTextView.setTextColor(context.getResources().getColor(com.calrelor.im.R.color.grey));
        passImgView.setImageDrawable(context.getResources().getDrawable(com.calrelor.im.R.drawable.msg_btn_pass));
        refuseTextView.setText(AndroidKit.getString(com.calrelor.im.R.string.reject));
        refuseTextView.setTextColor(context.getResources().getColor(com.calrelor.im.R.color.grey));
        refuseImgView.setImageDrawable(context.getResources().getDrawable(com.calrelor.im.R.drawable.msg_btn_refuse));
    }

    @Override
    public void bindContentView() {
        verifyAttachment = (VerifyAttachment) message.getAttachment();
        resetButtons();
        // Captured so the status callback can tell whether this holder still shows the same
        // attachment when the response arrives.
        final VerifyAttachment boundAttachment = verifyAttachment;
        // Only id 1 has an approve/reject state to fetch. Status 3 paints rejected, status 1
        // paints agreed, and any other status leaves the buttons in their neutral state.
        if(verifyAttachment.getId()==1){
            UseCaseHandler.getInstance().execute(new GetPubLinkAuthStatusTask(), UseCaseRequestFactory.buildGetPubLinkStatusRequest(verifyAttachment.getFileId(),verifyAttachment.getApplyMemberId()), new UseCase.UseCaseCallback<UseCaseResponse<Integer>>() {
                @Override
                public void onSuccess(UseCaseResponse<Integer> response) {
                    // The holder was rebound to another message while the request ran; painting
                    // now would put this card's status on a different card.
                    if (boundAttachment != verifyAttachment) {
                        return;
                    }
                    if(response.getData().intValue() == 3){
                        verifyFile(false);
                    }
                    if(response.getData().intValue() == 1){
                        verifyFile(true);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    AndroidKit.toast(errorMessage);
                }
            });
        }


        // Title and tip are set for every id, whether or not the buttons are shown.
        title.setText(verifyAttachment.getTitle());
        content.setText(Html.fromHtml(verifyAttachment.getHtmlStyleTip()));
        // Shown only for id 1, the same condition that triggers the status fetch above.
        bottomButton.setVisibility(verifyAttachment.getId()==1?View.VISIBLE:View.GONE);
    }

    /**
     * Ids 20 and 21 are audits and open only the audit; other cards open their file when the user
     * has file access.
     */
    @Override
    public void onItemClick() {
        //如果是审批
        if (verifyAttachment.getId() == 20 || verifyAttachment.getId() == 21) {
            // Each web route is built from a base URL constant, the team token as a query
            // parameter and the target id inside the hash route. Type 3 opens customer detail, 4
            // the franchisee detail, and 5 workflow progress. Type 6 goes through the bridge event
            // instead of a web page.
            if (verifyAttachment.getTargetType().intValue() == 3) {
                //是客户modal
                String webViewUrl = Constants.customer + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/customerInfo/detail/" + verifyAttachment.getTargetId() + "/0/2" + "/1";
                AgentWebActivity.newInstance(context, webViewUrl, "", "", "", "", false, false, "",true);
            } else if (verifyAttachment.getTargetType().intValue() == 4) {
                //加盟商
                String webViewUrl = Constants.customer + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/customerInfo/franchisee/detail/" + verifyAttachment.getTargetId() + "/0/2";
                AgentWebActivity.newInstance(context, webViewUrl, "", "", "", "", false, false, "",true);
            } else if (verifyAttachment.getTargetType().intValue() == 5) {
                //服务流程接单审核
                String webViewUrl = Constants.mpShop + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/openRenderer/workflow-progress/" + verifyAttachment.getTargetId();
                AgentWebActivity.newInstance(context, webViewUrl, "", "", "", "", false, false, "",true);
            } else if (verifyAttachment.getTargetType().intValue() == 6){
                //服务表单接单审核
                IMDReactBridgeEvent.openAppCenterFormProgress(verifyAttachment.getTargetId());
            }else {
                //其他审批
                UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildGetAuditStatusRequest(verifyAttachment.getTargetId()), new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<JSONObject> response) {
                        // Reads verifyAttachment when the response arrives, not when the click
                        // happened.
                        if (response.getData().getInteger("auditStatus").intValue() == 5) {
                            IMDReactBridgeEvent.openAuditDetail(verifyAttachment.getTargetId());
                        } else {
                            String webViewUrl = Constants.Audit + "/?token=" + Source.imdRepository.getTeam().getToken() + "#auditRenderer/audit-history/" + verifyAttachment.getTargetId();
                            AgentWebActivity.newInstance(context, webViewUrl, AndroidKit.getString(com.calrelor.im.R.string.audit));
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        AndroidKit.toast(errorMessage);
                    }
                });
            }
            // Audit cards stop here so they never fall through to opening a file.
            return;
        }

        // Without Access permission the click is silently ignored.
        if (Source.imdRepository.getUserRole().openCloudFile() != UserRole.PermissionType.Access) {
            //无文件权限
            return;
        }

        // Opens the file by its name and id from the attachment.
        IMDHelper.OpenSpaceFile(context, verifyAttachment.getFileName(), verifyAttachment.getFileId());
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
