/*
 * Singleton implementation of TeamAVChatProfile.TeamAVChatBridge that links the team audio and
 * video call screens to the app's meeting, contact-picker and IM features. The call side pushes
 * its state through the update setters: team id, host account, channel name and id, and the
 * current activity. The menu, end, invite and room-created callbacks read those fields later, so
 * the setters must run first. Host actions go out as MeetingControlTask requests through
 * UseCaseHandler, and their failures show as toasts. Peer signals go out as custom notifications
 * or a team message. startAudioVideoCall asks for camera and microphone permission, then either
 * reopens a running team call or opens the meeting-creation screen.
 */
package com.calrelor.im.droid.presentation.extensions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.repository.LanguageUtil;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.MeetingControlTask;
import com.calrelor.im.droid.domian.interactor.MemberIdsTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.extensions.activity.MeetingCreatActivity;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.NIMHelper;
import com.calrelor.im.droid.presentation.utilities.SystemNotificationHelper;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.avchatkit.TeamAVId;
import com.netease.nim.avchatkit.teamavchat.activity.TeamAVChatActivity;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.TeamMeetingAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IMSTeamAVChatBridge implements TeamAVChatProfile.TeamAVChatBridge {

    private static final String TAG = "IMSTeamAVChatBridge";

    /**
     * Created on the first getInstance call and reused after that, so all state fields are shared
     * by every caller.
     */
    private static IMSTeamAVChatBridge instance;

    /**
     * Account of the current host. runSingleMenu compares it with the logged-in account to decide
     * whether to show controls.
     */
    private String caller;

    /**
     * Identifies the meeting in every control request and in the end and reject notifications.
     */
    private String channelName;

    /**
     * When set, it takes precedence over the target id in onInviteAccounts. It is also the session
     * that onCreateRoomSuccess posts to.
     */
    private String teamId;

    /**
     * Sent with the channel name in each meeting-end notification.
     */
    private String channelId;

    /**
     * The last activity passed to updateContext, held weakly so a finished screen can be collected.
     */
    private WeakReference<Activity> context;

    /**
     * Written by p_startAudioVideoCall. onCreateRoomSuccess posts the team meeting message only
     * when it is true.
     */
    private boolean isGroup;

    private IMSTeamAVChatBridge(){
    }

    public static IMSTeamAVChatBridge getInstance(){
        // Lazy creation: the constructor runs only when no instance exists yet.
        return instance == null? instance = new IMSTeamAVChatBridge():instance;
    }


    @Override
    public void updateTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**获取当前主持人的方法*/
    @Override
    public void updateCaller(String caller) {
        this.caller = caller;
    }

    /**更新当前频道*/
    @Override
    public void updateChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public void updateChannelId(String channelId) {
        this.channelId = channelId;
    }


    /**获取context*/
    @Override
    public void updateContext(Activity liveContext) {
        this.context = new WeakReference<>(liveContext);
    }

    /**
     * Returns null when updateContext was never called or the activity has been collected.
     */
    private Activity getContext() {
        return context == null ? null : context.get();
    }

    /**超级管理员的单选*/
    @Override
    public void getSingleMenu(String account) {
        // The stored channelName is passed in, so the menu acts on whichever channel was last set.
        runSingleMenu(getContext(),channelName,account);
    }

    /**超级管理员多选*/
    @Override
    public void getMultiMenu() {
        runMultiMenu(getContext(),channelName);
    }


    @Override
    public void endOtherClient() {
        // The reject notice is addressed to the current account itself rather than to a peer, with
        // fromClient marking it as sent from Android.
        JSONObject obj = new JSONObject();
        obj.put("type",2001);
        obj.put("id",14);
        obj.put("actionType","reject");
        obj.put("channelName",channelName);
        obj.put("fromClient","android");
        SystemNotificationHelper.sendCustomNotification(NimUIKit.getAccount(),obj, SessionTypeEnum.P2P,"");
    }
    @Override
    public void endMeeting(ArrayList<String> memberIdsList) {
        /**结束会议*/
        rungMeetingControlTask(UseCaseRequestFactory.buildMeetingDismissRequest(channelName));
        // The dismiss request goes out first whether or not the list is null. A null list only
        // skips the per-member notifications.
        if (memberIdsList != null){//结束会议系统通知
            Iterator<String> it = memberIdsList.iterator();
            while(it.hasNext()){
                // A fresh JSON object per member, each sent P2P with the meeting-end string as its
                // text.
                JSONObject mettingEndJson = new JSONObject();
                mettingEndJson.put("type", 2001);
                mettingEndJson.put("id", 7);
                mettingEndJson.put("channelId",channelId);//频道id
                mettingEndJson.put("channelName",channelName);//频道名
                SystemNotificationHelper.sendCustomNotification(it.next(),mettingEndJson,SessionTypeEnum.P2P,AndroidKit.getString(R.string.av_chat_meeting_end));
            }
        }
    }
    /**挂电话*/
    @Override
    public void hungUp() {
        // instanceof is false for null, so this does nothing when no TeamAVChatActivity is the
        // current context; endCall behaves the same way.
        if (getContext() instanceof TeamAVChatActivity){
            ((TeamAVChatActivity)getContext()).hungUp();
        }
    }

    @Override
    public void endCall() {
        if (getContext() instanceof TeamAVChatActivity){
            ((TeamAVChatActivity)getContext()).endCall();
        }
    }

    /**邀请*/
    @Override
    public void getInvite(ArrayList<String> memberIdsList) {
        // Member ids are first converted by MemberIdsTask. The picker opens only on success; on
        // error the user gets a toast and nothing opens.
        UseCaseHandler
                .getInstance()
                .execute(new MemberIdsTask(),UseCaseRequestFactory.buildGetMemberIdsRequest(memberIdsList),new UseCase.UseCaseCallback<UseCaseResponse<ArrayList<String>>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<ArrayList<String>> response) {
                        p_getInvite(response.getData());
                    }

                    @Override
                    public void onError(String message) {
                        AndroidKit.toast(AndroidKit.getString(R.string.toast_get_data_fail));
                        LogUtil.d(TAG,"拉取memberids出错");
                    }
                });
    }

    /**
     * Builds the contact-picker arguments as nested bundles. The top level holds navigationTitle,
     * retrun2TeamAVChat and "data". "data" holds needGroup, confirmTitle and "actionPayload".
     * "actionPayload" holds "memberList", with one bundle per member.
     */
    private void p_getInvite(ArrayList<String> memberList){
        /*通用跳转规则*/
        Bundle bundle = IMDReactBridgeEntryPoint.ChooseContact.getBundle();
        Bundle actionDataBundle = new Bundle();
        actionDataBundle.putBoolean("needGroup",false);
        actionDataBundle.putString("confirmTitle",AndroidKit.getString(R.string.invite));
        bundle.putString("navigationTitle",AndroidKit.getString(R.string.choose_member_title));
        bundle.putBoolean("retrun2TeamAVChat",true);
        Bundle payloadBundle = new Bundle();
        ArrayList<Bundle> bundleList = new ArrayList<>();
        Iterator<String> it = memberList.iterator();
        while(it.hasNext()){
            // Each entry is parsed as a JSON object. For example, an entry with imAccid "a1" and
            // teamMemberId "m1" becomes a bundle with those two strings; a missing key stores
            // null.
            JSONObject o =  (JSONObject) JSONObject.parse(it.next());
            Bundle b = new Bundle();
            b.putString("imAccid", o.getString("imAccid"));
            b.putString("teamMemberId",o.getString("teamMemberId"));
            bundleList.add(b);
        }
        payloadBundle.putParcelableArrayList("memberList",bundleList);
        actionDataBundle.putBundle("actionPayload",payloadBundle);
        bundle.putBundle("data",actionDataBundle);
        // Launched from the activity given to updateContext, so the picker opens on top of the
        // current call screen.
        RnActivity.start(getContext(),bundle);
    }

    /**
     * The success result is ignored. Errors toast through DemoCache's context rather than the
     * weakly held activity.
     */
    private void rungMeetingControlTask(UseCaseRequest<Map<String, Object>> useCaseRequest){
        UseCaseHandler
                .getInstance()
                .execute(new MeetingControlTask(), useCaseRequest, new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<Boolean> response) {

                    }

                    @Override
                    public void onError(String message) {
                        ToastHelper.showToast(DemoCache.getContext(), message);
                    }
                });
    }

    /**
     * Shows nothing when the tapped account is the user's own or no host is known. Otherwise only
     * the host gets the sheet.
     */
    private void runSingleMenu(Activity activity,String channelName,String account){
        /*自己不能点击自已*/
        if (account.equals(DemoCache.getAccount()) || TextUtils.isEmpty(caller)) return;

        /*当前用户是主持人*/
        if (caller.equals(DemoCache.getAccount())){
            // Each item sends the same request shape for the tapped account and differs only in
            // the TeamAVId code: transfer host, open or close the mic, open or close the camera,
            // or kick.
            new ActionSheetDialog(activity)
                    .builder()
                    .addSheetItem(AndroidKit.getString(R.string.avchat_metting_control_1), null,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rungMeetingControlTask(UseCaseRequestFactory.buildMeetingControlRequest(channelName,TeamAVId.IMDSysNtyIdMeetingTransferManager.getCode(),"",account));
                                }
                            })/*指定为主持人*/
                    .addSheetItem(AndroidKit.getString(R.string.avchat_metting_control_2),null,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rungMeetingControlTask(UseCaseRequestFactory.buildMeetingControlRequest(channelName,TeamAVId.IMDSysNtyIdMeetingOpenMic.getCode(),"",account));
                                }
                            })/*主持人开启其麦克*/
                    .addSheetItem(AndroidKit.getString(R.string.avchat_metting_control_3),null, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            rungMeetingControlTask(UseCaseRequestFactory.buildMeetingControlRequest(channelName,TeamAVId.IMDSysNtyIdMeetingCloseMic.getCode(),"",account));
                        }
                    })
                    .addSheetItem(AndroidKit.getString(R.string.avchat_metting_control_4),null, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            rungMeetingControlTask(UseCaseRequestFactory.buildMeetingControlRequest(channelName,TeamAVId.IMDSysNtyIdMeetingOpenCamera.getCode(),"",account));
                        }
                    })
                    .addSheetItem(AndroidKit.getString(R.string.avchat_metting_control_5),null, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            rungMeetingControlTask(UseCaseRequestFactory.buildMeetingControlRequest(channelName,TeamAVId.IMDSysNtyIdMeetingCloseCamera.getCode(),"",account));
                        }
                    })
                    .addSheetItem(AndroidKit.getString(R.string.avchat_metting_control_6),null, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            rungMeetingControlTask(UseCaseRequestFactory.buildMeetingControlRequest(channelName,TeamAVId.IMDSysNtyIdChatMeetingKicked.getCode(),"",account));
                        }
                    })
                    .show();

        }
    }

    /**
     * Unlike runSingleMenu, this method does no host check itself. The end item defers to the
     * activity's endMeeting, and the two mic items send multi requests with an empty list and 0.
     */
    private void runMultiMenu(Activity activity,String channelName){
        new ActionSheetDialog(activity)
                .builder()
                .addSheetItem(AndroidKit.getString(R.string.av_chat_meeting_end),null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                // Ending is done by the call activity, so the end item does
                                // nothing when another activity is current.
                                if (activity instanceof TeamAVChatActivity){
                                    ((TeamAVChatActivity)activity).endMeeting();
                                }
                            }
                        })
                .addSheetItem(AndroidKit.getString(R.string.avchat_metting_control_8),null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                rungMeetingControlTask(UseCaseRequestFactory.buildMeetingControlMultiRequest(channelName,TeamAVId.IMDSysNtyIdMeetingDisableMic.getCode(),"",new ArrayList<>(),0));
                            }
                        })
                .addSheetItem(AndroidKit.getString(R.string.avchat_metting_control_9),null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        rungMeetingControlTask(UseCaseRequestFactory.buildMeetingControlMultiRequest(channelName,TeamAVId.IMDSysNtyIdMeetingEnableMic.getCode(),"",new ArrayList<>(),0));
                    }
                })
                .show();
    }


    /*im相关*/
    @Override
    public void onInviteAccounts(String targetId, String status, long room, ArrayList<String> uids, String sender) {
        // Team name and creator name are looked up once. The signal payload is built once and
        // reused for every uid; teamId is preferred over targetId when set.
        String teamName = TeamHelper.getTeamName(targetId);
        String creatName = TeamHelper.getDisplayNameWithoutMe(targetId, DemoCache.getAccount());
        String webRTCSignalPayload = TeamAVChatProfile.sharedInstance().buildContent(status,room,!TextUtils.isEmpty(teamId)?teamId:targetId, uids, teamName ,sender);
        // 群对个人发送自定义通知
        CustomNotificationConfig config =  new CustomNotificationConfig();
        // Push is on, but without the sender's nickname, and each notification counts toward the
        // receiver's unread count.
        config.enablePush = true;
        config.enablePushNick = false;
        config.enableUnreadCount = true;
        //通知类型：自己创建的房间id + 房间名称+对方的uids
        for(String targetID:uids){
            // One P2P notification per uid, each carrying the identical payload and config.
            CustomNotification notification = new CustomNotification();
            notification.setSessionId(targetID); // 发送给离线用户
            notification.setSessionType(SessionTypeEnum.P2P);
            notification.setConfig(config);
            notification.setContent(webRTCSignalPayload);
            // The push text is the creator's display name followed by the apns_avchat string.
            notification.setApnsText(creatName + AndroidKit.getString(R.string.apns_avchat));
            notification.setSendToOnlineUserOnly(false);
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        }
    }

    @Override
    public void onCreateRoomSuccess(String sessionId, String channelName, long channelId, ArrayList<String> uidList, String creater) {
        // Runs only for calls started as a group. It uses the stored teamId rather than the
        // sessionId argument.
        if (isGroup){
            String teamName = TeamHelper.getTeamName(teamId);
            String creatName = TeamHelper.getDisplayNameWithoutMe(teamId, DemoCache.getAccount());
            JSONObject obj  = new JSONObject();
            obj.put("teamId",teamId);
            obj.put("channelId",channelId);
            obj.put("channelName",channelName);
            obj.put("meetingSubject",teamName);
            // The "duration" field carries the send time in milliseconds.
            obj.put("duration",System.currentTimeMillis());
            obj.put("from",DemoCache.getAccount());
            obj.put("fromNick",creatName);
            obj.put("scene","team");
            TeamMeetingAttachment tAttachment = new TeamMeetingAttachment();
            tAttachment.setData(obj);
            IMMessage meetingMessage = MessageBuilder.createCustomMessage(teamId, SessionTypeEnum.Team, tAttachment);
            CustomMessageConfig config =  new CustomMessageConfig();
            meetingMessage.setContent(AndroidKit.getString(R.string.ask_for_avchat,creatName));
            meetingMessage.setConfig(config);
            meetingMessage.setMsgAck();
            // The message is handed to the open team chat screen when one exists, and is then sent
            // through NIMHelper in either case.
            if (TeamMessageActivity.getActivity()!=null){
                TeamMessageActivity.getActivity().sendMsg(meetingMessage);
            }
            NIMHelper.sendMessage(meetingMessage,true);
        }
    }

    @Override
    public Context getNewBaseContext(Context original) {
        // Wraps the context with the language stored in the repository, so call screens follow the
        // app's language setting.
        return LanguageUtil.attachBaseContext(original, Source.imdRepository.getLanguageType().getLanguage());
    }

    @Override
    public Class getMainActivityClass() {
        return MainActivity.class;
    }


    /*启动音视频通话*/
    @Override
    public void startAudioVideoCall(Activity activity, AVChatType type, boolean isGroup, boolean isCreate) {
        // Both permissions are requested together. The call proceeds only when every requested
        // permission is granted.
        XXPermissions.with(activity)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all){
                            p_startAudioVideoCall(activity, type, isGroup,isCreate);
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        AndroidKit.toast(AndroidKit.getString(R.string.permission_fail));
                    }
                });
    }

    /**
     *
     * @param activity
     * @param type 视频 音频
     * @param group 是否群组
     * @param isCreate 加入的方式
     */
    private void p_startAudioVideoCall(Activity activity,AVChatType type,boolean group,boolean isCreate){
        // The group flag is stored before the checks, so it is updated even when the method
        // returns early.
        isGroup = group;
        // An active one-to-one call blocks a new call and shows a toast. An active team call
        // instead brings the existing TeamAVChatActivity forward with SINGLE_TOP.
        if (AVChatProfile.getInstance().isAVChatting()){
            ToastHelper.showToast(activity,AndroidKit.getString(R.string.toast_avchat_should_exit));
            return;
        }

        if (TeamAVChatProfile.sharedInstance().isTeamAVChatting()){
            Intent intent = new Intent();
            intent.setClass(activity, TeamAVChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            return;
        }

        // A team id is passed only when the caller is a TeamMessageActivity; from any other screen
        // it is an empty string.
        MeetingCreatActivity.start(activity,isCreate,activity instanceof TeamMessageActivity?((TeamMessageActivity)activity).getTeam().getId(): "");
    }
}
