/*
 * Handles system notifications that arrive as JSON strings, and sends custom notifications. Each
 * handler parses the string, reads its numeric id field and reacts by posting a local broadcast
 * with a fixed action, showing a toast or hanging up a team call. Any parse or lookup error is
 * caught and dropped, so a bad payload does nothing. sendCustomNotification builds an online-only
 * notification from a JSON payload and hands it to the messaging service without reporting the
 * result.
 */
package com.calrelor.im.droid.presentation.utilities;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;

public class SystemNotificationHelper {


    public static void onSystemNotificationRefresh(String jsonString, Context context) {

        try {
            JSONObject jsonObj = JSONObject.parseObject(jsonString);

            if (jsonObj != null) {
                // A missing id reads as 0 and matches neither case; ids 7 and 2 each post a
                // different local broadcast.
                if (jsonObj.getIntValue("id") == 7) {
                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent();
                    intent.setAction("TabBarMenuChanged");
                    bm.sendBroadcast(intent);
                }
                //设置/取消会话置顶
                if (jsonObj.getIntValue("id") == 2){
                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent();
                    intent.setAction("RecentSessionsTopChanged");
                    bm.sendBroadcast(intent);
                }
            }

        } catch (Exception e) {

        }

    }

    public static void onSystemNotificationKicked(String jsonString, Context context) {

        try {
            JSONObject jsonObj = JSONObject.parseObject(jsonString);

            if (jsonObj != null) {
                String token = jsonObj.getString("token");
                // Acts only when the payload's token equals the current team token; a missing
                // token compares unequal, so nothing happens. The id is forwarded as logoutType
                // before the toast is shown.
                if (Source.imdRepository.getTeam().getToken().equals(token)) {


                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent();
                    intent.setAction("logout");
                    intent.putExtra("logoutType", jsonObj.getIntValue("id"));
                    bm.sendBroadcast(intent);

                    ToastHelper.showToast(context, AndroidKit.getString(R.string.toast_other_device_login));
                }
            }

        } catch (Exception e) {

        }

    }

    public static void onSystemNotificationChat(String jsonString,Context context) {

        try {
            JSONObject jsonObj = JSONObject.parseObject(jsonString);

            if (jsonObj != null) {
                // Only id 7 hangs up the current team call through the shared profile's bridge.
                if (jsonObj.getIntValue("id") == 7) {

                    TeamAVChatProfile.sharedInstance().getTeamAVChatBridge().hungUp();
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * 发送自定义通知
     */
    public static void sendCustomNotification(String sessionId, JSONObject data, SessionTypeEnum sessionType,String apnsText) {

        CustomNotification notification = new CustomNotification();
        notification.setFromAccount(DemoCache.getAccount());

        notification.setSessionId(sessionId);
        // Delivered only to recipients who are online at sending time.
        notification.setSendToOnlineUserOnly(true);
        notification.setSessionType(sessionType);

        notification.setContent(data.toJSONString());

        //需要配置离线推送
        notification.setApnsText(apnsText);
        CustomNotificationConfig config = new CustomNotificationConfig();
        // Push is enabled only for non-empty apnsText; a null apnsText throws here, before
        // anything is sent.
        config.enablePush = (apnsText.length()>0)?true:false;

        //不计算未读数
        config.enableUnreadCount = false;

        notification.setConfig(config);

        // The callbacks are empty, so neither success nor failure reaches the caller.
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }
}
