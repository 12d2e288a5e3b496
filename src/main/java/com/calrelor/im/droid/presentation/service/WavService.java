/*
 * Plays a short notification sound and/or vibration when instant messages arrive while this
 * service is running. onCreate registers one observer for incoming message batches and onDestroy
 * unregisters it and frees the media player. For each batch, onEvent first checks that the current
 * user's extension map holds an "endTime" already in the past and that multiport push is off. It
 * then picks messages according to the stored notification type, and playWav rings or vibrates
 * according to the status bar settings.
 */
package com.calrelor.im.droid.presentation.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;

import com.calrelor.im.R;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.presentation.extensions.enums.NotificationType;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WavService extends Service {
    /**
     * Created on the first sound, reused for every later sound, and released and cleared in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer; //播放音乐类

    // 注册和注销必须使用同一个观察者实例
    private final Observer<List<IMMessage>> messageObserver = this::onEvent;

    @Override
    public void onCreate() {
        super.onCreate();
        registerObservers(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the same observer instance used in onCreate, so onEvent receives no further
        // batches.
        registerObservers(false);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, register);
    }

    /**
     * Each check below that fails ends the batch with no sound, so every check must pass before
     * any reminder.
     */
    private void onEvent(List<IMMessage> messageList) {
        NimUserInfo nimUserInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        if (nimUserInfo==null){
            return;
        }
        Map<String, Object> map = nimUserInfo.getExtensionMap();
        if (map==null){
            return;
        }
        if (!map.containsKey("endTime")){
            return;
        }
        Object endTime = map.get("endTime");
        // A key that maps to null throws here, and a value that is not a Number throws
        // ClassCastException. For example, with endTime 1000 and the clock at 2000 the method goes
        // on; with endTime 3000 it returns.
        long endTimeInt = ((Number) Objects.requireNonNull(endTime)).longValue();
        long currentTime = System.currentTimeMillis();
        if (endTimeInt>=currentTime){
            return;
        }
        // When multiport push is open, no local sound is made for this batch.
        if (NIMClient.getService(SettingsService.class).isMultiportPushOpen()) {
            return;
        }
        int notificationType = Source.imdRepository.getNotificationType();
        if (NotificationType.ALL.getType()==notificationType){
            boolean remindOnline = true;
            // remindOnline is reset for each message, so a muted or self-sent message does not
            // silence the messages after it.
            for (IMMessage msg: messageList){
                remindOnline = true;
                if (msg.getSessionType() == SessionTypeEnum.P2P) {
                    if (msg.getFromAccount().equals(NimUIKit.getAccount())) {
                        // 自己发的消息，不需要提醒
                        remindOnline = false;
                    } else {
                        remindOnline = NIMClient.getService(FriendService.class).isNeedMessageNotify(msg.getFromAccount());
                    }
                } else if (msg.getSessionType() == SessionTypeEnum.Team) {
                    // If the lookup throws, including a null team making getMessageNotifyType
                    // throw, the exception is swallowed and remindOnline stays true, so the sound
                    // still plays.
                    try {
                        String tid = msg.getSessionId();
                        Team team = NimUIKit.getTeamProvider().getTeamById(tid);
                        TeamMessageNotifyTypeEnum type = team.getMessageNotifyType();
                        if (type == TeamMessageNotifyTypeEnum.Mute) {
                            remindOnline = false;
                        }
                    } catch (Exception e) {

                    }
                }
                // In ALL mode playWav can run once per qualifying message. The sound is not
                // restarted while it is playing, but the vibration fires each time.
                if (remindOnline){
                    playWav();
                }
            }
        }else if (NotificationType.ME.getType()==notificationType){
            String name = nimUserInfo.getName();
            // For a user named "Ann" this looks for "@Ann". The first message containing it
            // triggers one playWav, and the loop stops there.
            String mye = "@"+name;
            for (IMMessage msg: messageList) {
                String content = msg.getContent();
                if(content==null){
                    continue;
                }
                if(content.contains(mye)){
                    playWav();
                    break;
                }
            }
        }else if (NotificationType.NONE.getType()==notificationType){
        }
    }
    /**
     * The ring and vibrate flags are checked independently, so either, both or neither may happen.
     */
    private void playWav() {
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        if (config.ring) {
            if (mediaPlayer==null){
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.msg);//设置音源
            }
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // 获取系统声音管理实例
            // The sound plays only in normal ringer mode, while vibration below ignores the ringer
            // mode.
            if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if(!mediaPlayer.isPlaying()) {//如果当前是非播放状态
                   mediaPlayer.start();//开始播放.
                }
            }
        }
        if (config.vibrate){
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 100 milliseconds.
            vibrator.vibrate(100);
        }
    }

}
