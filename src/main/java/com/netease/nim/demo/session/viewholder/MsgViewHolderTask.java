/*
 * Shows a task notification. The title comes from the TaskNotify type chosen by the payload's id,
 * and the body is HTML built by TaskNotify.getHtmlStyleTip from the attachment and the message
 * time. Taps need the taskDetail permission. Mission types 13 and 14 fetch mission info and open a
 * customer web page built from the returned fromId. Other notifications, except type
 * IMDTaskNotify_31, open the task detail screen in RnActivity when the payload has a missionId.
 */
package com.netease.nim.demo.session.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CommonTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.extensions.enums.TaskNotify;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.netease.nim.demo.session.extension.TaskNotifyAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderTask extends MsgViewHolderBase {

    private ImageView logo;
    private TextView title;
    private TextView content;
    private TaskNotifyAttachment taskNotifyAttachment;
    private TaskNotify               taskNotify;

    public MsgViewHolderTask(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        title   =(TextView)view.findViewById(com.faceunity.R.id.title);
        content =(TextView)view.findViewById(com.faceunity.R.id.content);
        logo    =(ImageView) view.findViewById(R.id.imageView3);
        // The logo is set once when the view is inflated and does not change per message.
        logo.setImageDrawable(context.getResources().getDrawable(R.drawable.task_notify_icon));
    }

    /**
     * The type is resolved again on every bind, so a reused holder shows the type of its current
     * message. A missing "id" falls back to 10.
     */
    private void initObject(com.alibaba.fastjson.JSONObject data){
        taskNotify = null;
        if (taskNotify==null){

            int id =10;
            if (data.containsKey("id")){
                id=data.getInteger("id");
            }
            taskNotify= TaskNotify.getTaskNotify(id);

        }


    }

    @Override
    public void bindContentView() {
        taskNotifyAttachment  =(TaskNotifyAttachment)message.getAttachment();
        initObject(taskNotifyAttachment.getData());
        SpannableStringBuilder stringBuilder =null;
        // Relies on initObject having just set taskNotify for this message, so the order of these
        // calls in bind matters.
        title.setText(taskNotify.getDesc());
        String html =TaskNotify.getHtmlStyleTip(taskNotify,taskNotifyAttachment,message.getTime());
        stringBuilder=new SpannableStringBuilder(Html.fromHtml(html));
        content.setText(Html.fromHtml(html));
    }

    @Override
    public void onItemClick() {
        if (Source.imdRepository.getUserRole().taskDetail()!= UserRole.PermissionType.Access)
           return;
        if (this.taskNotifyAttachment.getData().containsKey("missionType")){
            final Integer missionType = this.taskNotifyAttachment.getData().getInteger("missionType");
            // Types 13 and 14 are handled only by the web page and return without reaching the
            // detail screen, even when the info request fails.
            if (missionType==13||missionType==14) {
                String  missionType1 =this.taskNotifyAttachment.getData().getString("missionId");
                UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildGetMissionInfoRequest(missionType1), new UseCase.UseCaseCallback<UseCaseResponse<com.alibaba.fastjson.JSONObject>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<com.alibaba.fastjson.JSONObject> response) {

                        final String fromId = ((JSONObject) response.getData()).getString("fromId");
                        // The URL carries the team token as a query parameter and the fromId in
                        // the hash route; type 13 keeps this customer detail route.
                        String url = Constants.customer + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/customerInfo/detail/" + fromId + "/0/2/1";



                        if (missionType == 14) {
                            // Type 14 switches to the franchisee route, keeping the same token and
                            // trailing segments.
                            url = Constants.customer + "/?token=" + Source.imdRepository.getTeam().getToken() + "#/customerInfo/franchisee/detail/" + fromId + "/0/2/1";
                        }
                        AgentWebActivity.newInstance(context, url, "", "", "", "", false, false,"",true);
                    }

                    @Override
                    public void onError(String error) {

                        AndroidKit.toast(error);

                    }
                });

                return;
            }
        }
        // Reached when missionType is absent or is not 13 or 14; type 31 never opens the detail
        // screen.
        if (TaskNotify.IMDTaskNotify_31!=taskNotify&&taskNotifyAttachment!=null&&taskNotifyAttachment.getData()!=null){
              if (this.taskNotifyAttachment.getData().containsKey("missionId")){
                  // The React Native entry bundle gets a nested data bundle holding missionId and
                  // the current team member id, and it is passed to RnActivity as launchOptions.
                  Bundle bundle = IMDReactBridgeEntryPoint.Task_Detail.getBundle();
                  Bundle bundledata = new Bundle();
                  String MeetingDetail = this.taskNotifyAttachment.getData().getString("missionId");
                  // A null missionId opens nothing.
                  if (MeetingDetail!=null) {
                      bundledata.putString("missionId", MeetingDetail);
                      bundledata.putString("teamMemberId", Source.imdRepository.getTeam().getTeamMemberId());
                      bundle.putBundle("data", bundledata);
                      Intent  intent=new Intent();
                      intent.putExtra("launchOptions",bundle);
                      intent.setClass(context, RnActivity.class);
                      context.startActivity(intent);

                  }

        }



        }


    }

    @Override
    public int getContentResId() {
       return R.layout.nim_message_item_knowledge;
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {

        return R.drawable.nim_message_right_blue_bg;
    }
}
