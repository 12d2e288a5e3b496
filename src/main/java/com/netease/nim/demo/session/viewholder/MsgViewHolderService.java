/*
 * Shows a service-notification message as a card with a fixed icon, a title built from the
 * attachment's from-type text and an HTML-styled tip, and routes a tap to the screen the
 * notification points at. inflateContentView looks up the views that bindContentView fills, so it
 * has to run first. bindContentView also stores the attachment in a field that onItemClick reads,
 * so a click depends on the current message having been bound. onItemClick checks the notification
 * kind first and then the from-type, and ends in a React Native bridge event, a web page in
 * AgentWebActivity, an external viewer, or RnActivity with an entry-point bundle.
 */
package com.netease.nim.demo.session.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.faceunity.R;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.extensions.enums.ServiceNotify;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.netease.nim.demo.session.extension.ServiceNotifyAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderService extends MsgViewHolderBase {
    private TextView title, content;
    private ServiceNotifyAttachment serviceNotifyAttachment;
    private ServiceNotify serviceNotify;
    private ImageView logo;

    @Override
    public void inflateContentView() {
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        logo = view.findViewById(com.calrelor.im.R.id.imageView3);
        // The icon is set once here rather than on each bind, because bindContentView never
        // changes it.
        logo.setImageDrawable(context.getResources().getDrawable(com.calrelor.im.R.drawable.service_notify_icon));
    }

    private void initObject(JSONObject data) {
        if (serviceNotify == null) {
            serviceNotify = ServiceNotify.getServiceNotify(data.containsKey("id") ? data.getInteger("id") : 10);
        }
    }

    @Override
    public void bindContentView() {

        // The cast assumes this holder only receives messages whose attachment is a
        // ServiceNotifyAttachment; any other attachment type throws ClassCastException here.
        ServiceNotifyAttachment notifyAttachment = (ServiceNotifyAttachment) message.getAttachment();
        serviceNotifyAttachment = notifyAttachment;
        JSONObject data = serviceNotifyAttachment.getData();
        initObject(data);

        // The string resource takes the attachment's from-type string as its format argument.
        title.setText(AndroidKit.getString(com.calrelor.im.R.string.msg_service_notice, serviceNotifyAttachment.getFromTypeString()));
        String html = serviceNotifyAttachment.getHtmlStyleTip();
        // The tip arrives as HTML markup, and Html.fromHtml turns its tags into styled spans, so
        // the TextView shows formatting instead of raw tags.
        content.setText(Html.fromHtml(html));
    }


    @Override
    public void onItemClick() {

        // Kinds 3 and 4 are not clickable: the method returns before either switch, so nothing
        // opens.
        if (serviceNotifyAttachment.getServiceNotify() == ServiceNotify.IMDServiceNotify_3 || serviceNotifyAttachment.getServiceNotify() == ServiceNotify.IMDServiceNotify_4)
            return;

        switch (serviceNotifyAttachment.getServiceNotify()) {
            case IMDServiceNotify_3: {
            }
            break;
            case IMDServiceNotify_4: {
            }
            break;

            // Kind 14 opens audit detail through the React Native bridge using the target ID
            // rather than the from ID, and returns so the from-type routing below is skipped.
            case IMDServiceNotify_14: {
                IMDReactBridgeEvent.openAuditDetail(serviceNotifyAttachment.getTargetID());
            }
            return;

            // Kind 15 hands the file URL to whatever installed app handles ACTION_VIEW for that
            // Uri; if none does, startActivity throws ActivityNotFoundException.
            case IMDServiceNotify_15: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceNotifyAttachment.getFileUrl()));
                context.startActivity(intent);
                return;
            }

            default:
                break;
        }

        // From-types 5 and Null have no destination, so a tap on them does nothing once the kind
        // check above has let it through.
        if (serviceNotifyAttachment.getFromType() == ServiceNotifyAttachment.ServiceNotifyFromType.IMDServiceNotifyFromType_5 || serviceNotifyAttachment.getFromType() == ServiceNotifyAttachment.ServiceNotifyFromType.Null) {
            return;
        }

        // Both bundles start empty. Only from-types 1 to 3 fill them and break out to
        // RnActivity.start below; every other listed case opens its own screen and returns.
        Bundle bundle = new Bundle();
        Bundle property = new Bundle();

        switch (serviceNotifyAttachment.getFromType()) {

            case IMDServiceNotifyFromType_1: {

                // Each of the three React Native destinations is gated by its own permission on
                // the user's role, and without Access the tap is silently ignored.
                if (Source.imdRepository.getUserRole().examDetail() != UserRole.PermissionType.Access) {
                    return;
                }

                bundle = IMDReactBridgeEntryPoint.ExamDetail.getBundle();
                property.putString("courseExamHistoryId", serviceNotifyAttachment.getFromID());
            }
            break;

            case IMDServiceNotifyFromType_2: {

                if (Source.imdRepository.getUserRole().studyDetail() != UserRole.PermissionType.Access) {
                    return;
                }

                bundle = IMDReactBridgeEntryPoint.CourseDetail.getBundle();
                property.putString("learningMissionHistoryId", serviceNotifyAttachment.getFromID());

            }
            break;

            case IMDServiceNotifyFromType_3: {

                if (Source.imdRepository.getUserRole().inviteQuestionnaireDetail() != UserRole.PermissionType.Access) {
                    return;
                }

                bundle = IMDReactBridgeEntryPoint.InvestigationWrite.getBundle();
                property.putString("courseSurveyHistoryId", serviceNotifyAttachment.getFromID());
            }
            break;

            case IMDServiceNotifyFromType_4: {
                IMDReactBridgeEvent.openAuditDetail(serviceNotifyAttachment.getFromID());
                return;
            }

            case IMDServiceNotifyFromType_6: {
                //客户详情
                String customerId = serviceNotifyAttachment.getFromID();
                // The team token goes in the query string and the route goes in the fragment. The
                // ID is percent-encoded so characters such as '/' cannot change the route: an ID
                // of a/b gives ...#/customerInfo/detail/a%2Fb/0/2/1.
                String url = Constants.customer + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/customerInfo/detail/" + Uri.encode(customerId) + "/0/2/1";
                AgentWebActivity.newInstance(context, url, "", "", "", "", false, false, "", true);
                return;
            }

            case IMDServiceNotifyFromType_7: {
                String taskId = serviceNotifyAttachment.getFromID();
                String url = Constants.mpShop + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/openRenderer/task-detail/" + Uri.encode(taskId);
                AgentWebActivity.newInstance(context, url, "", "", "", "", false, false, "", true);
                return;
            }

            case IMDServiceNotifyFromType_8: {
                String workflowId = serviceNotifyAttachment.getFromID();
                String url = Constants.mpShop + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/openRenderer/workflow-progress/" + Uri.encode(workflowId);
                AgentWebActivity.newInstance(context, url, "", "", "", "", false, false, "", true);
                return;
            }

            case IMDServiceNotifyFromType_9: {
                IMDReactBridgeEvent.openAppCenterFormProgress(serviceNotifyAttachment.getFromID());
                return;
            }

            case IMDServiceNotifyFromType_10: {
                //加盟商详情
                String mundTargetId = serviceNotifyAttachment.getFromID();
                String url = Constants.customer + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/customerInfo/franchisee/detail/" + Uri.encode(mundTargetId) + "/0/2";
                AgentWebActivity.newInstance(context, url, "", "", "", "", false, false, "", true);
                return;
            }
            case IMDServiceNotifyFromType_11: {
                String mundTargetId = serviceNotifyAttachment.getFromID();
                String url = Constants.Audit + "/?token=" + Source.imdRepository.getTeam().getToken() + "#auditRenderer/audit-history/" + Uri.encode(mundTargetId);
                // This case uses the shorter AgentWebActivity overload, which takes only a title,
                // here the audit string resource.
                AgentWebActivity.newInstance(context, url, AndroidKit.getString(com.calrelor.im.R.string.audit));
                return;
            }
            case IMDServiceNotifyFromType_12: {
                IMDReactBridgeEvent.openAuditDetail(serviceNotifyAttachment.getFromID());
                return;
            }

            case IMDServiceNotifyFromType_13: {
                String mundTargetId = serviceNotifyAttachment.getFromID();
                String url = Constants.Form + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/smartForm/edit/" + Uri.encode(mundTargetId);
                AgentWebActivity.newInstance(context, url, "", "", "", "", false, false, "", true);
                return;
            }

        }


        // The route parameters travel under the "data" key of the entry-point bundle. A from-type
        // the switch does not list also reaches this line, carrying the empty bundles created
        // before the switch.
        bundle.putBundle("data", property);
        RnActivity.start(context, bundle);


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

    public MsgViewHolderService(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
}
