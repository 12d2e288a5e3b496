package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.helper.AudioFocusManager;
import com.calrelor.im.droid.presentation.helper.MediaHelper;
import com.calrelor.im.droid.presentation.helper.media.PlaybackInfoListener;
import com.calrelor.im.droid.presentation.utilities.AesUtils;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 *
 * 声音消息
 */

public class IMDMsgHolderAudio extends IMDMsgHolderBaseAdapter
    implements PlaybackInfoListener {

    public static final int CLICK_TO_PLAY_AUDIO_DELAY = 500; // 点击播放动作最小响应间隔

    // 控件
    private TextView durationLabel;
    private View containerView;             // 背景
    private View unreadIndicator;           // 未读标签
    private ImageView animationView;        // 动态播放标签

    private MessageAudioControl audioControl;

    private AudioFocusManager audioFocusManager;

    public IMDMsgHolderAudio(Activity context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        durationLabel = (TextView) findViewById(R.id.message_item_audio_duration);
        containerView = findViewById(R.id.message_item_audio_container);
        unreadIndicator = findViewById(R.id.message_item_audio_unread_indicator);
        animationView = (ImageView) findViewById(R.id.message_item_audio_playing_animation);

        if (audioControl == null) {
            audioControl = MessageAudioControl.getInstance(getContext());
        }
        if (audioFocusManager == null) {
            audioFocusManager = new AudioFocusManager(getContext());
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_audio;
    }

    public static int getAudioMaxEdge() {
        return (int) (ScreenUtil.screenMin * 0.6);
    }

    public static int getAudioMinEdge() {
        return (int) (ScreenUtil.screenMin * 0.1875);
    }

    @Override
    public void bindContentView() {
        super.bindContentView();
        layoutByDirection();
        refreshStatus();

        controlPlaying();
    }

    /**
     * 布局Bubble和其他控件位置等
     */
    private void layoutByDirection() {
        // gravity
        setGravity(animationView, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setGravity(durationLabel, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        // container
        containerView.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);
        containerView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        // animation
        animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
        endPlayAnim();
        // duration


        durationLabel.setTextColor(Color.BLACK);
    }

    /**
     * 根据音频实际长度，计算合适的container宽度
     */
    private static int calculateBubbleWidth(long duration, int maxDuration) {
        int arcWidth = getAudioMaxEdge() - getAudioMinEdge();

        int length = getAudioMinEdge();

        if (duration <= 0) {

            length = getAudioMinEdge();

        } else if (duration > 0 && duration <= maxDuration) {

            final double K = 0.6366197723675814; // 2/PI

            length += (int) (K * arcWidth * Math.atan(duration / 10.0));

        } else {

            length = getAudioMaxEdge();
        }

        if (length < getAudioMinEdge()) {

            length = getAudioMinEdge();

        } else if (length > getAudioMaxEdge()) {

            length = getAudioMaxEdge();
        }

        return length;
    }

    private void setAudioBubbleWidth(long duration) {
        int length = calculateBubbleWidth(TimeUtil.getSecondsByMilliseconds(duration), NimUIKitImpl.getOptions().audioRecordMaxTime);

        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width = length;
        containerView.setLayoutParams(layoutParams);
    }

    private void controlPlaying() {
        final AudioAttachment msgAttachment = (AudioAttachment)getMsgAttachment();

        long actualDuration = msgAttachment.getDuration();

        // 根据语言实际长度，重置容器宽度
        setAudioBubbleWidth(actualDuration);

        updateTime(actualDuration);
        containerView.setOnClickListener(v -> {
            File file = new File(StorageUtil.getWritePath(AesUtils.getMd5(msgAttachment.getUrl()), StorageType.TYPE_FILE));
            if (file.exists() && file.isFile()) {
                play(file);
            } else {
                forcedFownload(msgAttachment.getUrl(), file1 -> {
                    play(file1);
                });
            }
        });
    }

    private void play(File file) {
        if (MediaHelper.getInstance().isPlaying() && MediaHelper.getInstance().theSame(file.getAbsolutePath())) {
            // 停止播放
            MediaHelper.getInstance().release();
            MediaHelper.getInstance().clearPlaybackInfoListener();
        } else {
            // 正在播放其他语音，先停止
            if (MediaHelper.getInstance().isPlaying()) {
                MediaHelper.getInstance().release();
                MediaHelper.getInstance().clearPlaybackInfoListener();

                // 加载新的
                MediaHelper.getInstance().setPlaybackInfoListener(this);
                MediaHelper.getInstance().loadMedia(file.getAbsolutePath());
            } else {
                MediaHelper.getInstance().setPlaybackInfoListener(this);
                MediaHelper.getInstance().loadMedia(file.getAbsolutePath());
            }
        }
    }

    private void updateTime(long milliseconds) {
        long time = TimeUtil.getSecondsByMilliseconds(milliseconds);

        if (time >= 0) {
            durationLabel.setText(time + "\"");
        } else {
            durationLabel.setText("");
        }

    }

    /**
     * 判断该消息是否正在播放
     */
    protected boolean isMessagePlaying(MessageAudioControl audioControl, IMMessage message) {
        return audioControl.getPlayingAudio() != null
                && audioControl.getPlayingAudio().isTheSame(message);
    }

    final void play() {
        MediaHelper.getInstance().play();

        animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
        if (animationView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) animationView.getBackground();
            animation.start();
        }
    }

    final void stop() {
        if (animationView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) animationView.getBackground();
            animation.stop();
            endPlayAnim();
        }

        AudioAttachment audioAttachment = (AudioAttachment) getMsgAttachment();

        updateTime(audioAttachment.getDuration());

        if (audioFocusManager != null) {
            audioFocusManager.releaseTheAudioFocus();
        }
    }

    private void endPlayAnim() {
        animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3);
    }

    private void refreshStatus() {
        AudioAttachment audioAttachment = (AudioAttachment) getMsgAttachment();

        File file = new File(StorageUtil.getWritePath(AesUtils.getMd5(audioAttachment.getUrl()), StorageType.TYPE_FILE));
        if (MediaHelper.getInstance().isPlaying() && MediaHelper.getInstance().theSame(file.getAbsolutePath())) {
            MediaHelper.getInstance().setPlaybackInfoListener(this);
        }

        unreadIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onTotalDuration(int duration) {
        getContext().runOnUiThread(() -> {
            if (audioFocusManager != null) {
                int res = audioFocusManager.requestTheAudioFocus(new AudioFocusManager.AudioListener() {
                    @Override
                    public void start() {
                        play();
                    }

                    @Override
                    public void pause() {
                        stop();
                    }
                });

                if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    play();
                }
            }
        });
    }

    @Override
    public void onPositionChanged(int position) {
        getContext().runOnUiThread(() -> updateTime(position));
    }

    @Override
    public void onPlaybackCompleted() {
        getContext().runOnUiThread(() -> stop());
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onRelease() {
        if (audioFocusManager != null) {
            audioFocusManager.releaseTheAudioFocus();
        }
    }
}
