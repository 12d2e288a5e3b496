/*
 * Static helpers that pack native-side events into React Native maps and emit them to JavaScript
 * through the device event emitter. Most methods build a map of named fields, read the current
 * ReactContext from the app's React Native host, and hand both to sendEvent. The event name is the
 * name() of an IMDReactBridgeEnum constant, so JS listeners must subscribe under that exact
 * constant name. No state is kept between calls. The context is read fresh on each call, except in
 * the upload-finish path, which captures it before a delayed emit. GetDonotDisturbTimeParam also
 * serves on its own as a builder for the remaining do-not-disturb minutes.
 */
package com.calrelor.im.droid.domian.rnsupport;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.App;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/***
 * IMD 发送给 JS 的事件
 * */
public class IMDReactBridgeEvent {

    /***
     * 发送
     * */
     public static void sendEvent(ReactContext reactContext,
                                   String eventName,
                                   WritableMap params) {
        // With no React context, for example before the JS runtime has started, the event is
        // dropped without error and is not queued, so callers get no signal that it was lost.
        if (reactContext != null) {
            reactContext
                    .getJSModule(
                            DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    /***
     * 事件：Webpath 云文件上传完成
     * */
    public static void onEventCloudUploadFinish(String bucketName,
                                                String fileExt,
                                                String fileName,
                                                String filePath,
                                                String fileUrl,
                                                String objectKey,
                                                String region,
                                                String sceneName,
                                                boolean success,
                                                boolean upload){
        WritableMap params = Arguments.createMap();
        params.putString("bucketName", bucketName);
        params.putString("fileName", fileName);
        params.putString("filePath", "file://" + filePath);
        params.putString("fileExt", fileExt);
        params.putString("fileUrl", fileUrl);
        params.putString("objectKey", objectKey);
        params.putString("region", region);
        params.putString("sceneName", sceneName);
        params.putBoolean("success", success);
        params.putBoolean("upload", upload);
        // The context is captured now, at call time, and used 1000 ms later, so the delayed emit
        // goes to this captured context rather than whatever context is current when the task
        // fires.
        ReactContext context = App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run(){
                // new Timer() starts a non-daemon thread; the finally makes sure cancel runs even
                // when the emit throws, so a failed emit does not leave that thread alive.
                try {
                    sendEvent(context, IMDReactBridgeEnum.EventCloudUploadFinish.name(), params);
                } finally {
                    timer.cancel();
                }
            }
        };
        // Each call starts its own Timer thread, ended once the emit has run. The emit runs on
        // that thread 1000 ms later, not on the caller's thread.
        timer.schedule(timerTask, 1000);
    }

    /***
     * 事件：Webpath 云文件下载完成
     * */
    public static void onEventCloudDownloadFinish(String bucketName ,
                                                  String fileExt,
                                                  String fileName,
                                                  String filePath,
                                                  String fileUrl,
                                                  String objectKey,
                                                  String region,
                                                  String sceneName,
                                                  boolean success){
        // Same fields as the upload-finish event, so JS can handle both with one shape; unlike
        // that path, this one emits at once on the caller's thread.
        WritableMap params = Arguments.createMap();
        params.putString("bucketName", bucketName);
        params.putString("fileName", fileName);
        params.putString("filePath", "file://" + filePath);
        params.putString("fileExt", fileExt);
        params.putString("fileUrl", fileUrl);
        params.putString("objectKey", objectKey);
        params.putString("region", region);
        params.putString("sceneName", sceneName);
        params.putBoolean("success", success);
        // upload is fixed to false here, which is what lets JS tell a finished download from a
        // finished upload that reports the same fields.
        params.putBoolean("upload", false);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventCloudDownloadFinish.name(), params);
    }

    /***
     * 课程下载状态回调
     * */
    public static void onEventCourseDownloadStatus(String attachmentPath,
                                              String contentId,
                                              int status,
                                              String statusDes,
                                              String filePath,
                                              double progress){
        // The status event and the progress event below carry identical fields; JS tells them
        // apart only by event name.
        WritableMap params = Arguments.createMap();
        params.putString("attachmentPath", attachmentPath);
        params.putString("contentId", contentId);
        params.putString("statusDes", statusDes);
        params.putString("filePath", filePath);
        params.putInt("status", status);
        params.putDouble("progress", progress);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventCourseDownloadStatus.name(), params);
    }

    /***
     * 课程下载进度回调
     * */
    public static void onEventCourseDownloadProgress(String attachmentPath,
                                                   String contentId,
                                                   int status,
                                                   String statusDes,
                                                   String filePath,
                                                   double progress){
        // Same payload as onEventCourseDownloadStatus; status, statusDes and progress are passed
        // through from the caller unchanged.
        WritableMap params = Arguments.createMap();
        params.putString("attachmentPath", attachmentPath);
        params.putString("contentId", contentId);
        params.putString("statusDes", statusDes);
        params.putString("filePath", filePath);
        params.putInt("status", status);
        params.putDouble("progress", progress);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventCourseDownloadProgress.name(), params);
    }

    /***
     * 事件：Webpath 云文件上传进度
     * */
    public static void onEventCloudUploadProgress(double bytesProgress, double bytesTotal, double bytesTotalExpected, String fileExt, String fileName,String objectKey,String sceneName, boolean upload){
        // Byte counts are sent as doubles, so JS receives plain numbers. The upload flag comes
        // from the caller rather than being fixed.
        WritableMap params = Arguments.createMap();
        params.putDouble("bytesProgress", bytesProgress);
        params.putDouble("bytesTotal", bytesTotal);
        params.putDouble("bytesTotalExpected", bytesTotalExpected);
        params.putString("fileName", fileName);
        params.putString("fileExt", fileExt);
        params.putString("objectKey", objectKey);
        params.putString("sceneName", sceneName);
        params.putBoolean("upload", upload);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventCloudUploadProgress.name(), params);
    }

    /***
     * 事件：Webpath 云文件下载进度
     * */
    public static void onEventCloudDownloadProgress(double bytesProgress, double bytesTotal, double bytesTotalExpected, String fileExt, String fileName,String objectKey,String sceneName, boolean upload){
        // Unlike onEventCloudDownloadFinish, which forces upload to false, this progress event
        // takes the upload flag from the caller.
        WritableMap params = Arguments.createMap();
        params.putDouble("bytesProgress", bytesProgress);
        params.putDouble("bytesTotal", bytesTotal);
        params.putDouble("bytesTotalExpected", bytesTotalExpected);
        params.putString("fileName", fileName);
        params.putString("fileExt", fileExt);
        params.putString("objectKey", objectKey);
        params.putString("sceneName", sceneName);
        params.putBoolean("upload", upload);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventCloudDownloadProgress.name(), params);
    }

    /***
     * 事件：个人信息变更
     * */
    public static void onEventMyInfoChanged(String avatarUrl,
                                            String custom,
                                            String nickName){
        WritableMap params = Arguments.createMap();
        params.putString("avatarUrl", avatarUrl);
        // A null or empty custom value is replaced by the text {}, so JS never receives null or an
        // empty string in the custom field.
        if(TextUtils.isEmpty(custom)){
            custom = "{}";
        }
        params.putString("custom", custom);
        params.putString("nickName", nickName);
        // success is hard-wired to true because this method has no failure path; it only reports a
        // change that has already happened.
        params.putBoolean("success", true);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventMyInfoChanged.name(), params);
    }

    /***
     * 配置流更新回调
     * */
    public static void onEventApiBasicInfoChanged(Update update){
        // update and update.getUrls() must both be non-null; a null throws NullPointerException
        // before anything is emitted. Version fields go into the inner data map.
        WritableMap params = Arguments.createMap();
        params.putString("versionName", update.getVersionName());
        params.putString("downloadUrl", update.getDownloadUrl());
        params.putString("serverUrl", update.getServerUrl());
        params.putString("serverTips", update.getServerTips());
        params.putInt("pipeline", update.getPipeline());
        params.putString("versionId", update.getVersionId());
        params.putInt("isForce", update.getIsForce());

        // Endpoint fields are gathered into a separate map so JS receives them as the serverUrls
        // object rather than mixed in with the version fields.
        WritableMap urls = Arguments.createMap();
        urls.putString("calApi", update.getUrls().getCalApi());
        urls.putString("userApi", update.getUrls().getUserApi());
        urls.putString("toolsApi", update.getUrls().getToolsApi());
        urls.putString("web", update.getUrls().getWeb());
        urls.putString("spaceApi", update.getUrls().getSpaceApi());
        urls.putString("form", update.getUrls().getForm());
        urls.putString("audit", update.getUrls().getAudit());

        // Final payload shape is {data: {version fields}, serverUrls: {endpoint fields}, success:
        // true}.
        WritableMap _params = Arguments.createMap();
        _params.putMap("data", params);
        _params.putMap("serverUrls", urls);
        _params.putBoolean("success", true);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventApiBasicInfoChanged.name(), _params);
    }

    /***
     * 切换团队
     * */
    public static void onEventChangeTeamYes(WritableMap params){
        // The caller supplies the whole payload and it is forwarded unchanged; compare
        // onChangeTeam, which builds its own map from a team id.
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventChangeTeamYes.name(), params);
    }

    /***
     * 通知 JS TeamUpdate
     * */
    public static void onTeamUpdate(String teamId){
        // Same teamId-only payload as onTeamMemberUpdate; JS distinguishes team-info changes from
        // member changes by the event name alone.
        WritableMap params = Arguments.createMap();
        params.putString("teamId", teamId);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventTeamInfoChanged.name(), params);
    }

    /***
     * 通知 JS 团队成员变更回调
     * */
    public static void onTeamMemberUpdate(String teamId){
        WritableMap params = Arguments.createMap();
        params.putString("teamId", teamId);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventTeamMemberChanged.name(), params);
    }

    /***
     * 创建文件夹
     * */
    public static void onEventSpaceMakeDirAndUpLoad(){
        WritableMap params = Arguments.createMap();
        // The action field is always the constant "+".
        params.putString("action", "+");
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventSpaceMakeDirAndUpLoad.name(), params);
    }

    /***
     * 日历导航标题点击
     * */
    public static void onEventCalendarNavTitleViewClicked(){
        // The event carries no data fields; the event name alone is the signal.
        WritableMap params = Arguments.createMap();
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventCalendarNavTitleViewClicked.name(), params);
    }

    /***
     * 发送日历列表刷新命令
     * */
    public static void onIMDChangeCalendarList(){
        WritableMap params = Arguments.createMap();
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDChangeCalendarList.name(), params);
    }

    /**
     * Sends a refresh signal for the calendar event list with no payload, alongside
     * onIMDChangeCalendarList, which targets the calendar list.
     */
    public static void onIMDChangeCalendarEventList(){
        WritableMap params = Arguments.createMap();
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDChangeCalendarEventList.name(), params);
    }

    /***
     * 数据异步变更回调给JS
     * */
    public static void onEventChangedAsyncNative(JSONObject data){
        WritableMap params = Arguments.createMap();
        // data is serialized to JSON text with fastjson, so JS receives a string under data that
        // it must parse; a null data throws before the emit.
        params.putString("data", data.toJSONString());
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDEventChangedAsync.name(), params);
    }

    /***
     * 更新勿扰时间
     * */
    public static void updateDonotDisturbTime(){
        // withData is false, so JS gets the flat {time} map rather than one wrapped under data.
        WritableMap params = GetDonotDisturbTimeParam(false);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.updateDonotDisturbTime.name(), params);
    }

    /***
     * RN 到 Native 再到 RN
     * */
    public static void onIMDEventRNToNativeToRN(WritableMap params){
        // The caller-built map is sent back to JS unchanged under the round-trip event name.
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDEventRNToNativeToRN.name(), params);

    }

    /***
     * 即将显示
     * */
    public static void onViewWillAppear(int entrypoint){
        WritableMap params = Arguments.createMap();
        // entrypoint is passed through as an int for JS to identify the screen; the will-disappear
        // event uses the same shape.
        params.putInt("entrypoint", entrypoint);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDViewWillAppear.name(), params);
    }

    /***
     * 即将消失
     * */
    public static void onViewWillDisappear(int entrypoint){
        WritableMap params = Arguments.createMap();
        params.putInt("entrypoint", entrypoint);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDViewWillDisappear.name(), params);
    }

    /***
     * 即将显示 通讯录
     * */
    public static void onIMDContactViewWillAppear(){
        WritableMap params = Arguments.createMap();
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDContactViewWillAppear.name(), params);
    }

    /***
     * 即将显示 工作台
     * */
    public static void onIMDWorkbenchViewWillAppear(){
        WritableMap params = Arguments.createMap();
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDWorkbenchViewWillAppear.name(), params);
    }

    /***
     * 即将显示 知识库
     * */
    public static void onIMDKnowledgeViewWillAppear(){
        WritableMap params = Arguments.createMap();
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDKnowledgeViewWillAppear.name(), params);
    }

    /***
     * 即将消失 知识库
     * */
    public static void onIMDKnowledgeViewWillDisappear(){
        WritableMap params = Arguments.createMap();
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDKnowledgeViewWillDisappear.name(), params);
    }

    /***
     * 关闭Action Sheet
     * */
    public static void onEventCloseActionSheet(){
        WritableMap params = Arguments.createMap();
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.EventCloseActionSheet.name(), params);
    }

    /***
     * 权限变化回调
     * */
    public static void onUserPermissionChanged(HashMap<String, Integer> permissions){
        WritableMap params = Arguments.createMap();
        WritableMap permissionIds = Arguments.createMap();
        // Each permission id is copied as an int; values must be non-null, because unboxing a null
        // Integer for putInt throws.
        for(String keyString: permissions.keySet()){
            permissionIds.putInt(keyString, permissions.get(keyString));
        }
        params.putMap("permissionIds", permissionIds);
        // memberType is read from the repository's current team at send time, so it reflects the
        // team active when the permissions changed.
        params.putInt("memberType", Source.imdRepository.getTeam().getMemberType());
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.UserPermissionChanged.name(), params);
    }

    /***
     * Socket 消息回调
     * */
    public static void onSocketDashboardOnMsg(String params){
        // The raw message is logged at debug level before it is forwarded.
        Log.d("RN-onMessage:", params);
        WritableMap paramsNew = Arguments.createMap();
        // The socket message is passed as raw text under the key android, not parsed; JS must
        // decode it.
        paramsNew.putString("android", params);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.SocketDashboardOnMsg.name(), paramsNew);
    }

    /***
     * 切换团队
     * */
    public static void onChangeTeam(String teamId){
        // Builds its own teamId map and emits IMDChangeTeam, a different event from
        // onEventChangeTeamYes, which forwards a caller-built map.
        WritableMap params = Arguments.createMap();
        params.putString("teamId", teamId);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDChangeTeam.name(), params);
    }

    /***
     * H5 桥接动作
     * */
    public static void H5BridgeAction(String param){
        WritableMap params = Arguments.createMap();
        // The H5 bridge argument travels to JS as one string under params, without parsing.
        params.putString("params", param);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.IMDH5BridgeAction.name(), params);
    }

    public static void  openAuditDetail(String param) {
        WritableMap params = Arguments.createMap();
        // Each of the open* methods wraps its single string argument under one fixed key and emits
        // an event named after the method.
        params.putString("auditId", param);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.openAuditDetail.name(), params);
    }

    public static void  openAppCenterForm(String param) {
        WritableMap params = Arguments.createMap();
        params.putString("courseFormMemberAnswerId", param);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.openAppCenterForm.name(), params);
    }

    public static void  openAppCenterFormProgress(String param) {
        WritableMap params = Arguments.createMap();
        params.putString("courseFormMemberAnswerId", param);
        sendEvent(App.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), IMDReactBridgeEnum.openAppCenterFormProgress.name(), params);
    }

    /***
     * 获取勿扰时间的参数（剩余分钟数）
     * */
    public static WritableMap GetDonotDisturbTimeParam(boolean withData){
        // time starts at 0, so the result always carries time even when the lookup fails or the
        // quiet period has ended.
        WritableMap params = Arguments.createMap();
        params.putDouble("time", 0);
        try {
            // Any exception here, such as null user info or a non-NimUserInfo result, is caught
            // and swallowed, and time stays 0.
            NimUserInfo userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
            Map<String, Object> extensionMap = userInfo.getExtensionMap();
            if(extensionMap != null && extensionMap.containsKey("endTime")){
                // endTime is read as epoch milliseconds from the user's extension map; any Number
                // type is accepted, and a non-number throws into the catch below.
                long endTime = ((Number) extensionMap.get("endTime")).longValue();
                long nowTime = System.currentTimeMillis();
                if(endTime > nowTime){
                    // Integer division truncates to whole minutes: 150000 ms remaining gives
                    // 150000 / 60000 = 2, and anything under 60000 ms gives 0.
                    long minx = (endTime - nowTime) / (60 * 1000);
                    params.putDouble("time", minx);
                }
            }
        }catch (Exception ex){

        }
        // With withData true the result becomes {data: {time}}; updateDonotDisturbTime passes
        // false and gets the flat map.
        if(withData){
            WritableMap _params = Arguments.createMap();
            _params.putMap("data", params);
            return _params;
        }
        return params;
    }

}
