/*
 * Stand-in for the IM UI kit (not served): plays one voice message at a time through MediaPlayer.
 */
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Plays the attachment's local file when it exists, else streams its URL. Starting another
 * message stops the current one.
 */
public class MessageAudioControl {

    public interface AudioControlListener {

        void onAudioControllerReady(AudioMessagePlayable playable);

        /** Playing ended: finished, stopped, replaced or failed. */
        void onEndPlay(AudioMessagePlayable playable);
    }

    private static final String TAG = "MessageAudioControl";
    private static MessageAudioControl instance;

    private MediaPlayer player;
    private AudioMessagePlayable playing;
    private AudioControlListener listener;

    private MessageAudioControl(Context context) {
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl(context);
        }
        return instance;
    }

    /** The message being played, or null. */
    public AudioMessagePlayable getPlayingAudio() {
        return playing;
    }

    /**
     * Plays the voice message; false when it has no audio attachment or nothing to play.
     */
    public boolean startPlayAudio(IMMessage message, AudioControlListener audioControlListener) {
        stopAudio();
        if (message == null || !(message.getAttachment() instanceof AudioAttachment)) {
            return false;
        }
        AudioAttachment audio = (AudioAttachment) message.getAttachment();
        String source = audio.getPath();
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            source = audio.getUrl();
        }
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        final AudioMessagePlayable playable = new AudioMessagePlayable(message);
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            mp.setDataSource(source);
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot play " + source, e);
            mp.release();
            return false;
        }
        player = mp;
        playing = playable;
        listener = audioControlListener;
        mp.setOnPreparedListener(p -> {
            if (player == p) {
                p.start();
                if (listener != null) {
                    listener.onAudioControllerReady(playable);
                }
            }
        });
        mp.setOnCompletionListener(p -> {
            if (player == p) {
                stopAudio();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            LogUtil.w(TAG, "playback error " + what + "/" + extra);
            if (player == p) {
                stopAudio();
            }
            return true;
        });
        mp.prepareAsync();
        return true;
    }

    /** Stops and releases the player; the listener hears onEndPlay. */
    public void stopAudio() {
        MediaPlayer mp = player;
        AudioMessagePlayable ended = playing;
        AudioControlListener l = listener;
        player = null;
        playing = null;
        listener = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // Not prepared yet.
            }
            mp.release();
        }
        if (l != null && ended != null) {
            l.onEndPlay(ended);
        }
    }
}
